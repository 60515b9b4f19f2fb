/*
 * Fluent permission check: callers set the permissions and callbacks, then call check(). On
 * Marshmallow and later, check() tests each permission with checkSelfPermission and gathers the
 * ones not granted. If none are missing, the granted callback gets the full requested array.
 * Otherwise the denied callback gets only the missing ones. Below Marshmallow the granted callback
 * runs without any test, and noPermissions stores null. check() returns without calling either
 * callback when the permissions or context are null. The constructor is package-private, and
 * SplashActivity obtains instances through Permissions.check.
 */
package com.zenberix.helper.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;

public class PermissionChecker {
    public interface GrantedCallback{
        void call(String[] permissions);
    }
    public interface DeniedCallback{
        void call(String[] deniedPermissions);
    }

    private Context _context;
    private String[] _permissions;
    private GrantedCallback _granted;
    private DeniedCallback _denied;

    PermissionChecker(Context context){
        this._context = context;
    }

    public PermissionChecker permissions(String... permissions){
        this._permissions = permissions;
        return this;
    }
    public PermissionChecker hasPermissions(GrantedCallback granted){
        this._granted = granted;
        return this;
    }
    public PermissionChecker noPermissions(DeniedCallback denied){
        // Below Marshmallow the denied callback is discarded, since check() never reaches it
        // there.
        if(Permissions.isOverMarshmallow()){
            this._denied = denied;
        }else{
            this._denied = null;
        }
        return this;
    }

    public void check(){
        if(this._permissions==null) return;
        if(this._permissions.length<0) return;
        if(this._context==null) return;
        if(Permissions.isOverMarshmallow()){
            //권한 검사
            HashSet<String> permissionSet = new HashSet<>(this._permissions.length);

            for(int i=0;i<this._permissions.length;i++){
                int chk = _context.checkSelfPermission(this._permissions[i]);
                if(chk!= PackageManager.PERMISSION_GRANTED){
                    permissionSet.add(this._permissions[i]);
                }
            }

            // Passes the whole requested array to the granted callback, not a filtered one.
            if(permissionSet.size()==0){
                //엑션 실행
                if(_granted!=null) this._granted.call(this._permissions);
            }else{
                if(this._denied!=null) this._denied.call(permissionSet.toArray(new String[permissionSet.size()]));
            }

        }else{
            if(_granted!=null) this._granted.call(this._permissions);
        }
    }
}
