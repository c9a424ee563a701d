package com.lorbera.user.model;

import com.lorbera.user.UserPreferences;
import java.io.Serializable;
import java.util.List;

public class MsgTypeModel implements Serializable {
    private int type;
    private String typeName;
    private int count;

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getCount() {
        return count;
    }

    /**
     * The name of a message type from the stored type list; "消息" when the type is not there.
     */
    public static String getMessageTypeName(int type) {
        List<MsgTypeModel> list = UserPreferences.getMsgTypeList();
        if (list != null) {
            for (MsgTypeModel model : list) {
                if (model.getType() == type && model.getTypeName() != null) {
                    return model.getTypeName();
                }
            }
        }
        return "消息";
    }
}
