/*
 * Loads health-care menus and categorised health-care items for the current patient through the
 * inherited RPC client, and posts updates to them. Each request method builds a parameter map,
 * adds the patient id from the engine config when it is non-empty, and returns the id from runGet
 * or runPost. On a zero result code, the category and list requests store the decoded list into
 * mMenuList or mHealthCareList. getListById and getParentMenun read those cached lists, so they
 * must only be called after the matching request has succeeded; until then the fields are null.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.utils.CommonAPI;
import com.health.core.domain.antiAging.HealthCareInfo;
import com.health.core.domain.common.BaseCategory;
import com.health.core.domain.common.BaseMenu;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.common.ListParam;
import com.health.core.domain.common.ListRes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthCareMgr extends BaseMgr {

    /**
     * Set only by the category request's afterResponse, which replaces the whole list.
     */
    private List<BaseMenu> mMenuList;
    /**
     * Replaced on each successful requestHealthCareList call, so it holds only the items of the
     * most recently fetched category.
     */
    private List<BaseCategory<HealthCareInfo>> mHealthCareList;

    public HealthCareMgr() {
        super(HealthCareMgr.class.getSimpleName());
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<BaseMenu> getMenuList() {
        return mMenuList;
    }

    public List<BaseCategory<HealthCareInfo>> getHealthCareList() {
        return mHealthCareList;
    }

    /**
     * Compares ids as strings, so id 12 matches "12". Top-level categories and one level of
     * sublists are searched, and a parent is checked before its children. Deeper levels are not
     * searched, and null is returned when nothing matches.
     */
    public BaseCategory<HealthCareInfo> getListById(long id) {
        String strId = "" + id;
        for (BaseCategory<HealthCareInfo> category : mHealthCareList) {
            if (category.getId().equals(strId)) {
                return category;
            } else if (category.getSublist() != null && category.getSublist().size() > 0){
                for (BaseCategory<HealthCareInfo> subCategory : category.getSublist()) {
                    if (subCategory.getId().equals(strId)) {
                        return subCategory;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the name of the first menu whose id equals the given id, or "" if no menu matches;
     * requires mMenuList to be loaded.
     */
    public String getParentMenun(String id) {
        String parent = "";
        for (int i = 0; i < mMenuList.size(); ++i) {
            BaseMenu menu = mMenuList.get(i);
            if (menu.getId().equals(id)) {
                parent = menu.getName();
                break;
            }
        }
        return parent;
    }

    /**
     * The listener ignores the response, so the InfoRes<Boolean> result is not kept here; the
     * caller only gets the request id.
     */
    public int requestHealthCareExist() {
        String apiName = CommonAPI.API_HEALTH_CARE_STATUS;
        HashMap<String, Object> param = new HashMap<String, Object>();
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object retObj) {
            }
            @Override
            public void afterResponse(int requestId, int resultCode, Object retObj, Bundle cmdContextInfo) {
            }
        };

        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        String patientId = config.getPatientId();
        // When the config has no patient id, the request is sent without a patientId key rather
        // than with an empty value.
        if (!TextUtils.isEmpty(config.getPatientId())) {
            param.put("patientId", patientId);
        }

        // The anonymous TypeToken subclass keeps the full generic type, so the response is decoded
        // as InfoRes<Boolean> and not a raw type.
        return mRPCClient.runGet(apiName, param, new TypeToken<InfoRes<Boolean>>(){}.getType(), listener, null);
    }

    public int requestHealthCareCategory() {
        String apiName = CommonAPI.API_HEALTH_CARE_CATEGORY_SHOW;
        HashMap<String, Object> param = new HashMap<String, Object>();
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object retObj) {
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object retObj, Bundle cmdContextInfo) {
                // Any nonzero result code leaves the previously cached menu list in place.
                if (resultCode == 0) {
                    ListRes<BaseMenu> res = (ListRes<BaseMenu>) retObj;
                    if (res != null) {
                        HealthCareMgr.this.mMenuList = res.getList();
                    }
                }
            }
        };

        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        String patientId = config.getPatientId();
        if (!TextUtils.isEmpty(config.getPatientId())) {
            param.put("patientId", patientId);
        }

        return mRPCClient.runGet(apiName, param, new TypeToken<ListRes<BaseMenu>>(){}.getType(), listener, null);
    }

    public int requestHealthCareList(String categoryId) {
        String apiName = CommonAPI.API_HEALTH_CARE_SHOW;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("categoryId", categoryId);
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object retObj) {

            }
            @Override
            public void afterResponse(int requestId, int resultCode, Object retObj, Bundle cmdContextInfo) {
                // A zero result code counts as success; a null body also leaves the old list
                // untouched.
                if (resultCode == 0) {
                    ListRes<BaseCategory<HealthCareInfo>> res = (ListRes<BaseCategory<HealthCareInfo>>) retObj;
                    if (res != null) {
                        HealthCareMgr.this.mHealthCareList = res.getList();
                    }
                }
            }
        };

        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        String patientId = config.getPatientId();
        if (!TextUtils.isEmpty(config.getPatientId())) {
            param.put("patientId", patientId);
        }

        return mRPCClient.runGet(apiName, param, new TypeToken<ListRes<BaseCategory<HealthCareInfo>>>(){}.getType(), listener, null);
    }

    /**
     * Sends the whole ListParam as the POST body and decodes only a BaseRes; the cached lists are
     * not refreshed after the update.
     */
    public int updateHealthCare(ListParam<HealthCareInfo> param) {
        String apiName = CommonAPI.API_HEALTH_CARE_UPDATE;
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object retObj) {
            }
            @Override
            public void afterResponse(int requestId, int resultCode, Object retObj, Bundle cmdContextInfo) {
            }
        };
        return mRPCClient.runPost(apiName, null, param, BaseRes.class, listener);
    }

}
