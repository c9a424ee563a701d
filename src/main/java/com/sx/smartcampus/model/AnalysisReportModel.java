/*
 * Read-only holder for one subject, its score and the average score to compare it with.
 */
package com.sx.smartcampus.model;

public class AnalysisReportModel {
    private String subject;
    private double score;
    private double averageScore;

    public String getSubject() {
        return subject;
    }

    public double getScore() {
        return score;
    }

    public double getAverageScore() {
        return averageScore;
    }
}
