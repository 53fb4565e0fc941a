/*
 * Thin wrapper over FailUploadDao that stores, lists and deletes records of uploads that failed.
 * Listing is scoped to the logged-in patient.
 */
package com.health.client.user.engine;

import android.content.Context;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMgr;
import com.health.client.user.engine.dao.FailUploadDao;
import com.health.client.user.server.FailUploadBean;
import com.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FailUploadMgr extends BaseMgr{


    private List<FailUploadBean> mFailUploadBeanList = null;

    protected FailUploadMgr() {
        super("FailUploadMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public ArrayList<FailUploadBean> getFailUploadList() {
        UserInfo userInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
        // Without a logged-in patient this returns null, not an empty list, so callers must check
        // for null.
        if(null == userInfo){
            return null;
        }
        String patientId = userInfo.getUserId();
        String whereArgs[] = {patientId};
        // The patient id is the only selection argument; the column it matches is defined by
        // FailUploadDao.
        ArrayList<FailUploadBean> arrayList = FailUploadDao.getInstance().queryList(whereArgs);
        return arrayList;
    }

    public void insertFailUploadBean(FailUploadBean failUploadBean){
        FailUploadDao.getInstance().insertObj(failUploadBean);
    }

     /**
     * 根据failId删除当前数据.
     * 
     * @param failId
     */
        public void  deleteBean(String failId){
        String whereArgs[] = {failId};
        // Deletion is keyed by failId alone, not by patient.
        FailUploadDao.getInstance().deleteObj(whereArgs);
    }

}
