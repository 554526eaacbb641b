package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * The paged fetch of all the user's accounts. The accounts screen checks it but fetches through
 * GetAccountUserAPIController, so it never sends anything: it has no more pages.
 */
public class FetchUserAllAccountAPIController extends APIController<JsonObject> {

    public FetchUserAllAccountAPIController(Context context) {
        super(context);
    }

    public boolean isHasMore() {
        return false;
    }

    @Override
    public void queryList() {
    }

    @Override
    protected void postSuccess(JsonObject response) {
    }
}
