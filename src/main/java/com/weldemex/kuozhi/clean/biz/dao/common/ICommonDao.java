/*
 * Contract for uploading a file to a host with a token.
 */
package com.weldemex.kuozhi.clean.biz.dao.common;

import java.io.File;

import okhttp3.ResponseBody;
import rx.Observable;

public interface ICommonDao {
    Observable<ResponseBody> upload(String host, File file, String token);
}
