/*
 * Uploads a file as multipart form data to the host's avatar path. It builds the part with
 * filePart and returns an Observable of the raw response body.
 */
package com.weldemex.kuozhi.clean.biz.dao.common;

import com.weldemex.kuozhi.module.user.dao.api.UserAPI;
import com.weldemex.kuozhi.util.RxUtils;
import com.weldemex.kuozhi.util.http.HttpUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rx.Observable;

public class CommonDaoImpl implements ICommonDao {
    @Override
    public Observable<ResponseBody> upload(String host, File file, String token) {
        // Example: host h yields h/mapi_v2/me/avatar, while a host ending in a slash produces a
        // double slash.
        return HttpUtils.getInstance().addTokenHeader(token).createApi(UserAPI.class)
                .upload(host + "/mapi_v2/me/avatar", filePart(file))
                .compose(RxUtils.switch2Main());
    }

    public static MultipartBody.Part filePart(File file) {
        // The part is named file, carries the file's own name and is sent as
        // application/octet-stream. The file contents are read only when the request body is
        // written, so the file must still exist then.
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }
}
