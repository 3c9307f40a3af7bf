/*
 * Declares the request for a school site's settings from a given host.
 */
package com.weldemex.kuozhi.module.school.dao;

import com.weldemex.kuozhi.bean.site.SchoolBean;

import rx.Observable;

public interface ISchoolDao {
    Observable<SchoolBean> getSchoolSite_v3(String host);
}
