/*
 * Gives presenter subclasses a shared list to hold their Rx subscriptions.
 */
package com.weldemex.kuozhi.ui.base;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BaseRecyclePresenter {
    protected List<Subscription> mSubscriptions = new ArrayList<>();
}
