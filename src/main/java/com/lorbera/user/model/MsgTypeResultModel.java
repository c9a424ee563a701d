/*
 * Reply of getMessageTypeList; the type list arrives in typeList0 and may be null.
 */
package com.lorbera.user.model;

import java.util.List;

public class MsgTypeResultModel {
    private List<MsgTypeModel> typeList0;

    public List<MsgTypeModel> getTypeList0() {
        return typeList0;
    }
}
