/*
 * Dispatches a permission answer by request code to a granted or a denied callback. Before result
 * runs for a code, the caller registers the permissions asked for with addPermissions and the
 * callbacks with putActions. result compares each registered permission with the answer. If all
 * were granted, the granted action runs. Otherwise the denied action gets the refused permissions
 * and, as a subset of those, the ones the system will no longer ask about. A request code that was
 * never registered has an empty list and therefore counts as fully granted.
 */
package com.zenberix.helper.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dispatches onRequestPermissionsResult by request code: granted when every registered permission was granted,
 * else denied with the refused ones and those refused for good.
 */
public class PermissionResult {
    /**
     * Runs only when no registered permission for the code was refused.
     */
    public interface GrantedAction {
        void call();
    }

    /**
     * blocked is always a subset of denied. It holds the refused permissions for which no
     * rationale would be shown.
     */
    public interface DeniedAction {
        void call(String[] denied, String[] blocked);
    }

    /**
     * Needed only for shouldShowRequestPermissionRationale when a refusal is classified.
     */
    private final Activity activity;
    /**
     * Keyed by request code. A second registration under the same code replaces the first.
     */
    private final SparseArray<String[]> permissions = new SparseArray<>();
    private final SparseArray<GrantedAction> grantedActions = new SparseArray<>();
    private final SparseArray<DeniedAction> deniedActions = new SparseArray<>();

    /**
     * Package-private, so callers get an instance through Permissions.result.
     */
    PermissionResult(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the varargs array as the full list that result checks against the answer for this
     * code.
     */
    public PermissionResult addPermissions(int requestCode, String... permissions) {
        this.permissions.put(requestCode, permissions);
        return this;
    }

    /**
     * Either action may be null. result skips a missing action instead of calling it.
     */
    public PermissionResult putActions(int requestCode, GrantedAction granted, DeniedAction denied) {
        grantedActions.put(requestCode, granted);
        deniedActions.put(requestCode, denied);
        return this;
    }

    /**
     * A registered permission missing from the answer (the request was interrupted) counts as denied.
     */
    public void result(int requestCode, String[] permissions, int[] grantResults) {
        // Without a registration, the empty default makes the loop do nothing. denied then stays
        // empty and the granted action runs.
        String[] requested = this.permissions.get(requestCode, new String[0]);
        List<String> answered = Arrays.asList(permissions);
        List<String> denied = new ArrayList<>();
        List<String> blocked = new ArrayList<>();

        // Each permission is looked up by name because the answer may list permissions in a
        // different order, or only some of them. Example: registered {A,B,C}, answered {A,B} with
        // {GRANTED,DENIED}, and B has no rationale. The result is denied {B,C} and blocked {B}.
        for (String permission : requested) {
            int index = answered.indexOf(permission);
            // index < 0 means the answer left the permission out. It counts as denied, but the
            // index check below keeps it out of blocked.
            if (index < 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                // 거절했는데 다시 물어볼 수 없으면 (다시 묻지 않음) 영구 거절
                if (index >= 0 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    blocked.add(permission);
                }
            }
        }

        // Only one of the two actions runs per answer.
        if (denied.isEmpty()) {
            GrantedAction granted = grantedActions.get(requestCode);
            if (granted != null) {
                granted.call();
            }
        } else {
            DeniedAction deniedAction = deniedActions.get(requestCode);
            if (deniedAction != null) {
                deniedAction.call(denied.toArray(new String[0]), blocked.toArray(new String[0]));
            }
        }
    }
}
