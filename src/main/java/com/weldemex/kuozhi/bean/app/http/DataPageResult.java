/*
 * Generic wrapper whose data field carries a list of elements of any type.
 */
package com.weldemex.kuozhi.bean.app.http;

import java.util.List;

public class DataPageResult<T> {
    public List<T> data;
}
