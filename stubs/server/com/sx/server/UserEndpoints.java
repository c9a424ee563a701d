/*
 * Registers the login and account handlers on the server and builds the user and student reply
 * objects. checkLogin answers code 1201 when the parent's captcha flag is set or wrongPwd has
 * reached 3. A login of type 1 Base64-decodes and AES-decrypts the password and compares it with
 * the kept one; each mismatch raises wrongPwd. Any other type uses up a matching SMS code instead.
 * Success clears wrongPwd and the flag, stores a new token and replies with userModel. That reply
 * joins each student link through class, grade and school, and adds each school, grade and class
 * push tag once. getCode needs a phone of 1 and ten more digits, checks whether it is registered
 * against the type, then keeps a code through sendSms. The captcha handler draws 4 random digits
 * as a grey seven-segment PNG and keeps key to code in state.captchas. verify removes the key
 * before it compares the code without regard to case, so a key passes only once.
 */
package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.encrypt.AES256Encryption;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backend stand-in: ApiUser's endpoints (login, user info, SMS codes, captcha).
 * Seed keys read: parents [{userId, realUserId, phone, password (plain), imageUrl, hxPassword (plain),
 * captcha (true: checkLogin asks for a captcha), students [{studentId, relation}]}], students
 * [{studentId, card, studentName, gender, clazzId, iamgeUrl}], clazzes [{clazzId, gradeId, clazzName}],
 * grades [{gradeId, schoolId, gradeName, stageState (1 nursery, 2 primary, 3 middle)}], schools
 * [{schoolId, schoolName, ifOnline (1: an online school, with deposits)}]. Kept at run time: parent.token, parent.wrongPwd, captchas {key: code}
 * (captcha replies {key, image: Base64 PNG of the code}).
 */
public class UserEndpoints {
    private static final String N = "/sx/parent/newuser";
    private static final String U = "/sx/parent/user";
    /** Wrong passwords after which checkLogin asks for a captcha. */
    private static final int WRONG_PWD_CAPTCHA = 3;
    public static final int CODE_CAPTCHA = 1201;
    /** SMS code types of getCode. */
    public static final int SMS_REGISTER = 1, SMS_PASSWORD = 2, SMS_LOGIN = 3, SMS_PHONE = 4;

    public static void register(StandInServer s) {
        s.on(N + "/checkLogin", req -> {
            JsonObject p = parentByPhone(s, req.need("phone"));
            if (p.has("captcha") && p.get("captcha").getAsBoolean() || StandInServer.num(p, "wrongPwd") >= WRONG_PWD_CAPTCHA) {
                throw new ApiError(CODE_CAPTCHA, "请先完成图形验证");
            }
            return null;
        });
        s.on(N + "/login", req -> {
            JsonObject p = parentByPhone(s, req.need("phone"));
            if (req.num("type", 1) == 1) {
                String plain;
                try {
                    plain = aes(AES256Encryption.KEY, Cipher.DECRYPT_MODE, req.need("password"));
                } catch (RuntimeException e) {
                    plain = null;
                }
                if (plain == null || !plain.equals(StandInServer.s(p, "password"))) {
                    p.addProperty("wrongPwd", StandInServer.num(p, "wrongPwd") + 1);
                    throw new ApiError("账号或密码错误");
                }
            } else if (!s.checkSms(StandInServer.s(p, "phone"), SMS_LOGIN, req.str("code"))) {
                throw new ApiError("验证码错误或已失效");
            }
            p.addProperty("wrongPwd", 0);
            p.addProperty("captcha", false);
            p.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return userModel(s, p);
        });
        s.on(U + "/synchronous", req -> userModel(s, req.parent()));
        s.on(U + "/getCode", req -> {
            String phone = req.need("phone");
            int type = req.num("type", 0);
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError("手机号格式错误");
            }
            boolean known = s.find("parents", "phone", phone) != null;
            if ((type == SMS_REGISTER || type == SMS_PHONE) && known) {
                throw new ApiError("该手机号已注册");
            }
            if ((type == SMS_PASSWORD || type == SMS_LOGIN) && !known) {
                throw new ApiError("该手机号未注册");
            }
            s.sendSms(phone, type);
            return null;
        });
        s.on(N + "/captcha", req -> {
            JsonObject c = new JsonObject();
            String code = s.digits(4);
            c.addProperty("key", UUID.randomUUID().toString());
            c.addProperty("image", Base64.getEncoder().encodeToString(digitsPng(code)));
            captchas(s).addProperty(c.get("key").getAsString(), code);
            return c;
        });
        s.on(N + "/verify", req -> {
            JsonElement code = captchas(s).remove(req.need("key"));
            if (code == null || !code.getAsString().equalsIgnoreCase(req.need("code"))) {
                throw new ApiError("图形验证码错误");
            }
            return null;
        });
    }

    /** The parent of that phone, else ApiError "未注册". */
    public static JsonObject parentByPhone(StandInServer s, String phone) {
        JsonObject p = s.find("parents", "phone", phone);
        if (p == null) {
            throw new ApiError("该手机号未注册");
        }
        return p;
    }

    /** The reply UserModel of a parent (token as kept, hxPassword encrypted as AESUtils reads it). */
    public static JsonObject userModel(StandInServer s, JsonObject p) {
        JsonObject u = new JsonObject();
        u.addProperty("token", StandInServer.s(p, "token"));
        u.addProperty("accountNo", StandInServer.s(p, "phone"));
        u.addProperty("imageUrl", StandInServer.s(p, "imageUrl"));
        u.addProperty("userId", StandInServer.s(p, "userId"));
        u.addProperty("realUserId", StandInServer.s(p, "realUserId"));
        u.addProperty("hxPassword", aes(AESUtils.KEY, Cipher.ENCRYPT_MODE, StandInServer.s(p, "hxPassword")));
        u.addProperty("jpushAlias", "user" + StandInServer.s(p, "realUserId"));
        JsonArray tags = new JsonArray();
        tags.add("user" + StandInServer.s(p, "realUserId"));
        tags.add("parent");
        JsonArray students = new JsonArray();
        for (JsonElement link : p.getAsJsonArray("students")) {
            JsonObject st = studentModel(s, link.getAsJsonObject());
            students.add(st);
            for (String t : new String[]{"school" + StandInServer.s(st, "schoolId"), "grade" + StandInServer.s(st, "gradeId"), "class" + StandInServer.s(st, "clazzId")}) {
                if (!tags.contains(new JsonPrimitive(t))) {
                    tags.add(t);
                }
            }
        }
        u.add("jpushTags", tags);
        u.add("students", students);
        return u;
    }

    /** The reply StudentModel of a parent's link {studentId, relation}: the student with class, grade and school. */
    public static JsonObject studentModel(StandInServer s, JsonObject link) {
        JsonObject st = s.find("students", "studentId", StandInServer.s(link, "studentId")).deepCopy();
        JsonObject clazz = s.find("clazzes", "clazzId", StandInServer.s(st, "clazzId"));
        JsonObject grade = s.find("grades", "gradeId", StandInServer.s(clazz, "gradeId"));
        JsonObject school = s.find("schools", "schoolId", StandInServer.s(grade, "schoolId"));
        st.addProperty("relation", StandInServer.s(link, "relation"));
        st.addProperty("clazzName", StandInServer.s(clazz, "clazzName"));
        st.addProperty("gradeId", StandInServer.s(grade, "gradeId"));
        st.addProperty("gradeName", StandInServer.s(grade, "gradeName"));
        st.add("stageState", grade.get("stageState"));
        st.addProperty("schoolId", StandInServer.s(school, "schoolId"));
        st.addProperty("schoolName", StandInServer.s(school, "schoolName"));
        st.add("ifOnline", school.get("ifOnline"));
        return st;
    }

    /** AES/ECB/PKCS5Padding with Base64, as the app's AES256Encryption and AESUtils. */
    static String aes(String key, int mode, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A PNG (8-bit grey) showing the digits as seven-segment figures, dark on light. */
    static byte[] digitsPng(String digits) {
        String[] lit = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        // segment -> x from, x to, y from, y to, within a 14 x 26 cell
        int[][] seg = {{2, 12, 0, 3}, {10, 13, 0, 13}, {10, 13, 12, 26}, {2, 12, 23, 26}, {0, 3, 12, 26}, {0, 3, 0, 13}, {2, 12, 11, 14}};
        int w = 8 + 20 * digits.length(), h = 34;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            rows.write(0);
            for (int x = 0; x < w; x++) {
                int i = (x - 6) / 20, cx = (x - 6) % 20, cy = y - 4;
                boolean on = false;
                if (x >= 6 && i < digits.length()) {
                    for (char c : lit[digits.charAt(i) - '0'].toCharArray()) {
                        int[] r = seg[c - 'a'];
                        on |= cx >= r[0] && cx < r[1] && cy >= r[2] && cy < r[3];
                    }
                }
                rows.write(on ? 0x30 : 0xEE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0);
        chunk(png, "IHDR", ihdr.array());
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] buf = new byte[65536];
        chunk(png, "IDAT", Arrays.copyOf(buf, deflater.deflate(buf)));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static JsonObject captchas(StandInServer s) {
        if (!s.state().has("captchas")) {
            s.state().add("captchas", new JsonObject());
        }
        return s.state().getAsJsonObject("captchas");
    }
}
