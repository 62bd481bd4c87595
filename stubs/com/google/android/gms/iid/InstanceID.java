// Stand-in for Google Play services' InstanceID: one token for each sender and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private SharedPreferences tokens;

    public static InstanceID getInstance(Context context) {
        InstanceID instanceID = new InstanceID();
        instanceID.tokens = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        return instanceID;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        if (!tokens.contains(key)) {
            // Real InstanceID fetches tokens from Google's servers; this stub makes one locally.
            tokens.edit().putString(key, UUID.randomUUID() + ":" + authorizedEntity).commit();
        }
        return tokens.getString(key, null);
    }
}
