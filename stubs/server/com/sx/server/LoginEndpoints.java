package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.sx.server.StandInServer.s;

/**
 * Backend stand-in: registration, password, choosing and binding a child by school card, family
 * members and the primary account, the card screens, the child's info and the head-photo upload
 * (ApiUser, ApiOther).
 * Seed keys read besides UserEndpoints': cards [{card, schoolId}] (blank cards not yet given to a
 * student: transfer, promotion, replacement), studentFamilies [{studentId, ifDivide (1: parents
 * divided), primaryUserId}], schools[].ifDorm and .micro (1: has micro-classes). Kept at run time: parent.currentStudentId,
 * studentFamilies[].primaryUserId, ossTokens {token: dir}.
 */
public class LoginEndpoints {
    private static final String N = "/sx/parent/newuser";
    private static final String U = "/sx/parent/user";

    public static void register(final StandInServer s) {
        s.on(N + "/register", req -> {
            String phone = req.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError("手机号格式错误");
            }
            if (s.find("parents", "phone", phone) != null) {
                throw new ApiError("该手机号已注册");
            }
            if (!s.checkSms(phone, UserEndpoints.SMS_REGISTER, req.str("code"))) {
                throw new ApiError("验证码错误或已失效");
            }
            JsonObject p = newParent(s, phone);
            p.addProperty("password", password(req.need("password")));
            p.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return UserEndpoints.userModel(s, p);
        });
        s.on(U + "/updatePassword", req -> {
            JsonObject p = UserEndpoints.parentByPhone(s, req.need("username"));
            if (!s.checkSms(s(p, "phone"), UserEndpoints.SMS_PASSWORD, req.str("code"))) {
                throw new ApiError("验证码错误或已失效");
            }
            if (!req.need("password").equals(req.str("passwordConfirm"))) {
                throw new ApiError("两次输入的密码不一致");
            }
            p.addProperty("password", password(req.need("password")));
            p.addProperty("wrongPwd", 0);
            return null;
        });
        s.on(N + "/choiceStudent", req -> {
            JsonObject p = req.parent();
            JsonObject st = linkedStudent(s, p, req.need("studentId"));
            p.addProperty("currentStudentId", s(st, "studentId"));
            // "1": the class the app knows is no longer the student's (another parent changed it)
            return s(st, "clazzId").equals(req.str("clazzId")) ? "0" : "1";
        });

        // family members and the primary account
        s.on(N + "/getParentList", req -> {
            JsonObject st = linkedStudent(s, req.parent(), req.need("studentId"));
            JsonArray list = new JsonArray();
            for (JsonObject p : parentsOf(s, s(st, "studentId"))) {
                JsonObject m = new JsonObject();
                m.addProperty("relation", relation(p, s(st, "studentId")));
                m.addProperty("phone", s(p, "phone"));
                list.add(m);
            }
            return list;
        });
        s.on(N + "/registAll", req -> {
            String studentId = s(linkedStudent(s, req.parent(), req.need("studentId")), "studentId");
            JsonArray members = JsonParser.parseString(req.need("parentList")).getAsJsonArray();
            List<String> relations = new ArrayList<>();
            for (JsonObject p : parentsOf(s, studentId)) {
                relations.add(relation(p, studentId));
            }
            for (JsonElement e : members) {
                String phone = s(e.getAsJsonObject(), "phone"), relation = s(e.getAsJsonObject(), "relation");
                if (phone == null || !phone.matches("1\\d{10}") || relation == null || relation.isEmpty()) {
                    throw new ApiError("家庭成员信息有误");
                }
                JsonObject p = s.find("parents", "phone", phone);
                if (p != null && relation(p, studentId) != null) {
                    throw new ApiError(phone + "已是家庭成员");
                }
                if (relations.contains(relation)) {
                    throw new ApiError("关系重复：" + relation);
                }
                relations.add(relation);
            }
            for (JsonElement e : members) {
                String phone = s(e.getAsJsonObject(), "phone");
                JsonObject p = s.find("parents", "phone", phone);
                link(p != null ? p : newParent(s, phone), studentId, s(e.getAsJsonObject(), "relation"));
            }
            return null;
        });
        s.on(U + "/getParentList", req -> {
            String studentId = s(linkedStudent(s, req.parent(), req.need("studentId")), "studentId");
            String primary = s(family(s, studentId), "primaryUserId");
            JsonArray list = new JsonArray();
            for (JsonObject p : parentsOf(s, studentId)) {
                JsonObject m = new JsonObject();
                m.addProperty("userId", s(p, "realUserId"));
                m.addProperty("username", s(p, "phone"));
                m.addProperty("relation", relation(p, studentId));
                m.addProperty("image_url", s(p, "imageUrl"));
                m.addProperty("state", s(p, "userId").equals(primary) ? 1 : 0);
                list.add(m);
            }
            return list;
        });
        s.on(U + "/bindingUserName", req -> {
            String studentId = s(linkedStudent(s, req.parent(), req.need("studentId")), "studentId");
            JsonObject p = s.find("parents", "phone", req.need("userName"));
            if (p == null || relation(p, studentId) == null) {
                throw new ApiError("该账号不是孩子的家庭成员");
            }
            family(s, studentId).addProperty("primaryUserId", s(p, "userId"));
            return null;
        });

        // cards and the child
        s.on(N + "/checkCard/add", req -> {
            JsonObject p = req.parent();
            JsonObject st = studentByCard(s, req.need("card"));
            if (relation(p, s(st, "studentId")) != null) {
                throw new ApiError("您已绑定该学生");
            }
            JsonObject m = cardModel(s, st, s(st, "clazzId"), null);
            m.addProperty("ifEmpty", parentsOf(s, s(st, "studentId")).isEmpty() ? 1 : 0);
            return m;
        });
        s.on(N + "/findStudent", req -> {
            JsonObject p = req.parent();
            JsonObject st = studentByCard(s, req.need("card"));
            String studentId = s(st, "studentId"), relation = req.need("relation");
            if (!req.need("name").equals(s(st, "studentName"))) {
                throw new ApiError("学生姓名与卡号不匹配");
            }
            if (relation(p, studentId) != null) {
                throw new ApiError("您已绑定该学生");
            }
            for (JsonObject other : parentsOf(s, studentId)) {
                if (relation.equals(relation(other, studentId))) {
                    throw new ApiError("该关系已被其他家庭成员绑定");
                }
            }
            link(p, studentId, relation);
            JsonObject m = new JsonObject();
            m.addProperty("student_id", studentId);
            return m;
        });
        s.on(N + "/saveStudent/new", req -> {
            JsonObject p = req.parent();
            JsonObject st = studentByCard(s, req.need("card"));
            String studentId = s(st, "studentId");
            boolean again = studentId.equals(req.str("studentId")) && relation(p, studentId) != null;
            if (!again && !parentsOf(s, studentId).isEmpty()) {
                throw new ApiError("该卡已绑定学生");
            }
            updateStudent(s, req, st, s(clazzOf(s, s(st, "clazzId")), "schoolId"));
            if (!again) {
                link(p, studentId, req.need("relation"));
            }
            relink(p, studentId, req.need("relation"));
            JsonObject f = family(s, studentId);
            if (s(f, "primaryUserId") == null) {
                f.addProperty("primaryUserId", s(p, "userId"));
            }
            JsonObject link = new JsonObject();
            link.addProperty("studentId", studentId);
            link.addProperty("relation", req.need("relation"));
            JsonObject m = UserEndpoints.studentModel(s, link);
            m.add("ifDivide", f.get("ifDivide"));
            return m;
        });
        s.on(U + "/checkHaveMicro", req -> {
            JsonObject school = s.find("schools", "schoolId", s(clazzOf(s, s(req.student(), "clazzId")), "schoolId"));
            return school.has("micro") && school.get("micro").getAsInt() == 1 ? "1" : "0";
        });
        s.on(N + "/getBabyInfo", req -> cardModel(s, req.student(), s(req.student(), "clazzId"), s(req.studentLink(), "relation")));
        s.on(N + "/updateStudent", req -> {
            JsonObject st = req.student();
            updateStudent(s, req, st, s(clazzOf(s, s(st, "clazzId")), "schoolId"));
            relink(req.parent(), s(st, "studentId"), req.need("relation"));
            return "";
        });
        s.on(N + "/getStudentCard", req -> s(req.student(), "card"));
        s.on(N + "/getCardImage", req -> "${host}/files/card_explain.png");
        s.on(N + "/checkCard/changeCard", req -> {
            JsonObject st = req.student();
            JsonObject card = freeCard(s, req.need("card"));
            if (!s(card, "schoolId").equals(s(clazzOf(s, s(st, "clazzId")), "schoolId"))) {
                throw new ApiError("新卡不是本校的卡");
            }
            st.addProperty("card", s(card, "card"));
            return null;
        });
        s.on(N + "/checkCard/changeSchool", req -> {
            JsonObject st = req.student();
            JsonObject card = freeCard(s, req.need("card"));
            if (s(card, "schoolId").equals(s(clazzOf(s, s(st, "clazzId")), "schoolId"))) {
                throw new ApiError("该卡是本校的卡，无需转校");
            }
            return cardModel(s, st, null, s(req.studentLink(), "relation"), s(card, "schoolId"));
        });
        s.on(N + "/updateStudent/changeSchool", req -> {
            JsonObject st = req.student();
            JsonObject card = freeCard(s, req.need("card"));
            updateStudent(s, req, st, s(card, "schoolId"));
            st.addProperty("card", s(card, "card"));
            relink(req.parent(), s(st, "studentId"), req.need("relation"));
            return UserEndpoints.studentModel(s, req.studentLink());
        });
        s.on(N + "/checkCard/changeStage", req -> {
            JsonObject st = req.student();
            String schoolId = s(clazzOf(s, s(st, "clazzId")), "schoolId");
            if (!req.need("card").equals(s(st, "card"))) {
                schoolId = s(freeCard(s, req.need("card")), "schoolId");
            }
            return cardModel(s, st, null, s(req.studentLink(), "relation"), schoolId);
        });
        s.on(N + "/updateStudent/changeStage", req -> {
            JsonObject st = req.student();
            String card = req.need("card");
            String schoolId = card.equals(s(st, "card")) ? s(clazzOf(s, s(st, "clazzId")), "schoolId") : s(freeCard(s, card), "schoolId");
            updateStudent(s, req, st, schoolId);
            st.addProperty("card", card);
            relink(req.parent(), s(st, "studentId"), req.need("relation"));
            return UserEndpoints.studentModel(s, req.studentLink());
        });

        // head photo: an upload authorisation, then the bytes (query dir, name, securityToken)
        s.on("/sx/parent/oss/authorization", req -> {
            JsonObject auth = new JsonObject();
            auth.addProperty("securityToken", UUID.randomUUID().toString());
            auth.addProperty("dir", "head/" + s(req.parent(), "userId"));
            auth.addProperty("expiration", String.valueOf(System.currentTimeMillis() + 3600000));
            ossTokens(s).addProperty(auth.get("securityToken").getAsString(), auth.get("dir").getAsString());
            return auth;
        });
        s.on("/sx/parent/oss/upload", req -> {
            JsonElement dir = ossTokens(s).get(String.valueOf(req.query.get("securityToken")));
            String name = req.query.get("name");
            if (dir == null || !dir.getAsString().equals(req.query.get("dir")) || name == null || name.contains("/") || req.raw.length == 0) {
                throw new ApiError("上传未授权");
            }
            return req.baseUrl + s.putFile(dir.getAsString() + "/" + System.currentTimeMillis() + "_" + name, req.raw);
        });
    }

    private static String password(String password) {
        if (password.length() < 6 || password.length() > 16) {
            throw new ApiError("密码须为6-16位");
        }
        return password;
    }

    private static JsonObject newParent(StandInServer s, String phone) {
        String id = s.newId();
        JsonObject p = new JsonObject();
        p.addProperty("userId", "p" + id);
        p.addProperty("realUserId", id);
        p.addProperty("phone", phone);
        p.addProperty("imageUrl", "");
        p.addProperty("hxPassword", "hx" + s.digits(8));
        p.add("students", new JsonArray());
        s.list("parents").add(p);
        return p;
    }

    /** The relation of parent p to the student, or null when not linked. */
    static String relation(JsonObject p, String studentId) {
        for (JsonElement l : p.getAsJsonArray("students")) {
            if (studentId.equals(s(l.getAsJsonObject(), "studentId"))) {
                return s(l.getAsJsonObject(), "relation");
            }
        }
        return null;
    }

    private static void link(JsonObject p, String studentId, String relation) {
        JsonObject l = new JsonObject();
        l.addProperty("studentId", studentId);
        l.addProperty("relation", relation);
        p.getAsJsonArray("students").add(l);
    }

    private static void relink(JsonObject p, String studentId, String relation) {
        for (JsonElement l : p.getAsJsonArray("students")) {
            if (studentId.equals(s(l.getAsJsonObject(), "studentId"))) {
                l.getAsJsonObject().addProperty("relation", relation);
            }
        }
    }

    static List<JsonObject> parentsOf(StandInServer s, String studentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement p : s.list("parents")) {
            if (relation(p.getAsJsonObject(), studentId) != null) {
                list.add(p.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject linkedStudent(StandInServer s, JsonObject p, String studentId) {
        if (relation(p, studentId) == null) {
            throw new ApiError("您未绑定该学生");
        }
        return s.find("students", "studentId", studentId);
    }

    private static JsonObject studentByCard(StandInServer s, String card) {
        JsonObject st = s.find("students", "card", card);
        if (st == null) {
            throw new ApiError("卡号不存在，请核对后重新输入");
        }
        return st;
    }

    /** A blank card of the seed's cards that no student holds yet. */
    private static JsonObject freeCard(StandInServer s, String card) {
        JsonObject c = s.find("cards", "card", card);
        if (c == null || s.find("students", "card", card) != null) {
            throw new ApiError("卡号不存在或已被使用");
        }
        return c;
    }

    /** The class with its grade's schoolId and stageState. */
    private static JsonObject clazzOf(StandInServer s, String clazzId) {
        JsonObject clazz = s.find("clazzes", "clazzId", clazzId);
        if (clazz == null) {
            throw new ApiError("请选择年级班级");
        }
        JsonObject c = clazz.deepCopy();
        JsonObject grade = s.find("grades", "gradeId", s(clazz, "gradeId"));
        c.addProperty("schoolId", s(grade, "schoolId"));
        return c;
    }

    private static JsonObject family(StandInServer s, String studentId) {
        JsonObject f = s.find("studentFamilies", "studentId", studentId);
        if (f == null) {
            f = new JsonObject();
            f.addProperty("studentId", studentId);
            f.addProperty("ifDivide", 0);
            s.list("studentFamilies").add(f);
        }
        return f;
    }

    /** Writes the child form (name, class of schoolId, gender, dorm, photo) into the student. */
    private static void updateStudent(StandInServer s, Request req, JsonObject st, String schoolId) {
        JsonObject clazz = clazzOf(s, req.need("clazzId"));
        if (!schoolId.equals(s(clazz, "schoolId"))) {
            throw new ApiError("班级不属于该学校");
        }
        st.addProperty("studentName", req.need("name"));
        st.addProperty("clazzId", s(clazz, "clazzId"));
        st.addProperty("gender", req.num("gender", 0));
        st.addProperty("studentDorm", req.num("ifDorm", 0));
        if (req.has("imageUrl")) {
            st.addProperty("iamgeUrl", req.str("imageUrl"));
        }
    }

    private static JsonObject cardModel(StandInServer s, JsonObject st, String clazzId, String relation) {
        return cardModel(s, st, clazzId, relation, s(clazzOf(s, s(st, "clazzId")), "schoolId"));
    }

    /** StudentInfoAboutCardModel: the student's info with the grades and classes of schoolId. */
    private static JsonObject cardModel(StandInServer s, JsonObject st, String clazzId, String relation, String schoolId) {
        JsonObject school = s.find("schools", "schoolId", schoolId);
        JsonObject m = new JsonObject();
        m.addProperty("schoolName", s(school, "schoolName"));
        m.addProperty("studentName", s(st, "studentName"));
        m.addProperty("imageUrl", s(st, "iamgeUrl"));
        m.addProperty("gender", st.has("gender") ? st.get("gender").getAsInt() : null);
        m.addProperty("relation", relation);
        m.add("ifDorm", school.get("ifDorm"));
        m.add("studentDorm", st.get("studentDorm"));
        m.addProperty("ifChangeClazz", 0);
        if (clazzId != null) {
            m.addProperty("clazzId", clazzId);
            m.addProperty("clazzName", s(s.find("clazzes", "clazzId", clazzId), "clazzName"));
        }
        JsonArray grades = new JsonArray();
        for (JsonElement g : s.list("grades")) {
            if (!schoolId.equals(s(g.getAsJsonObject(), "schoolId"))) {
                continue;
            }
            JsonObject grade = new JsonObject();
            grade.addProperty("id", s(g.getAsJsonObject(), "gradeId"));
            grade.addProperty("name", s(g.getAsJsonObject(), "gradeName"));
            JsonArray clazzes = new JsonArray();
            for (JsonElement c : s.list("clazzes")) {
                if (s(g.getAsJsonObject(), "gradeId").equals(s(c.getAsJsonObject(), "gradeId"))) {
                    JsonObject clazz = new JsonObject();
                    clazz.addProperty("id", s(c.getAsJsonObject(), "clazzId"));
                    clazz.addProperty("name", s(c.getAsJsonObject(), "clazzName"));
                    clazzes.add(clazz);
                }
            }
            grade.add("clazzList", clazzes);
            grades.add(grade);
        }
        m.add("gradeList", grades);
        return m;
    }

    private static JsonObject ossTokens(StandInServer s) {
        if (!s.state().has("ossTokens")) {
            s.state().add("ossTokens", new JsonObject());
        }
        return s.state().getAsJsonObject("ossTokens");
    }
}
