/*
 * Fetches exam analysis reports for one student. The URL is the host, then the exam papers path,
 * then the endpoint name; the student id is the only parameter, and the list of
 * AnalysisReportModel arrives through the callback.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.AnalysisReportModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiExaminationPapers {

    public static String getExaminationPapersUrl() {
        return BaseRequestConst.HOST_SERVER + "/exam/examinationPapers";
    }

    public static void getExaminationAnalysis(Context context, String studentId, ApiBase.ResponseMoldel<List<AnalysisReportModel>> responseMoldel) {
        Map<String, Object> params = new HashMap<>();
        // The studentId string is put into the map as given, with no check for null or empty.
        params.put("studentId", studentId);
        Map<String, Object> coreMap = RequestEntityBuilder2.build(params);
        String url = ApiExaminationPapers.getExaminationPapersUrl() + "/getExaminationAnalysis";
        ApiBase2.post(context, url, coreMap, responseMoldel);
    }

}
