/*
 * Fetches a site's settings by joining the given host with "/api/settings/site" (host H gives
 * H/api/settings/site) and composes the result with RxUtils.switch2Main.
 */
package com.weldemex.kuozhi.module.school.dao;

import com.weldemex.kuozhi.bean.site.SchoolBean;
import com.weldemex.kuozhi.module.user.dao.api.UserAPI;
import com.weldemex.kuozhi.util.RxUtils;
import com.weldemex.kuozhi.util.http.HttpUtils;

import rx.Observable;

public class SchoolDaoImpl implements ISchoolDao {
    @Override
    public Observable<SchoolBean> getSchoolSite_v3(String host) {
        return HttpUtils.getInstance().createApi(UserAPI.class).getSchoolSite_v3(host + "/api/settings/site").compose(RxUtils.switch2Main());
    }
}
