/*
 * Base activity that asks for runtime permissions and reports the outcome to a Callback.
 * requestPermissions records the request in static fields, then either reports granted at once or
 * builds a PermissionHelper that asks the user. onRequestPermissionsResult hands the answer to
 * that helper and picks onGranted or onDenied. There are also helpers that empty the cache
 * directory and ask the runtime to collect garbage.
 */
package com.evvotra.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evvotra.appdata.AppController;
import com.evvotra.callbacks.Callback;
import com.evvotra.core.R;
import com.runtime.permissions.helper.PermissionHelper;

import java.io.File;
import java.util.List;

public class PermissionActivity
  extends AppCompatActivity
{
  /**
   * These fields are static so the result handler can reach the latest request's activity,
   * callback, list and helper, also in an activity recreated meanwhile. A second request made
   * before the first is answered overwrites them.
   */
  protected static Activity currentActivity;
  private static Callback callback;
  private static List<String> permissions;
  private static PermissionHelper permissionHelper;
  protected final String className = getClass().getSimpleName();
  
  /**
   * Checks every permission without stopping at the first denial. The result is true if at least
   * one is denied, and false for an empty list.
   */
  private boolean hasDeniedPermission(Activity activity, List<String> permissionList)
  {
    boolean denied = false;
    for (String permission : permissionList) {
      if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
        denied = true;
      }
    }
    return denied;
  }
  
  /**
   * Deletes children first, because a directory must be empty before its own delete succeeds. It
   * stops at the first child that fails and returns false, leaving the remaining entries in place.
   * A null path, or one that is neither a file nor a directory, gives false.
   */
  private static boolean deleteRecursively(File file)
  {
    if ((file != null) && (file.isDirectory()))
    {
      String[] names = file.list();
      int index = 0;
      for (;;)
      {
        int count = names.length;
        if (index >= count) {
          break;
        }
        boolean deleted = deleteRecursively(new File(file, names[index]));
        if (!deleted) {
          return deleted;
        }
        index += 1;
      }
      return file.delete();
    }
    if ((file != null) && (file.isFile())) {
      return file.delete();
    }
    return false;
  }
  
  // Requests the permissions that are not granted yet
  private void requestMissingPermissions()
  {
    permissionHelper = new PermissionHelper()
    {
      @Override
      public List<String> getPermissions()
      {
        return permissions;
      }
      
      @Override
      public void onPermanentlyDenied(Activity activity)
      {
        Toast.makeText(activity, getResources().getString(R.string.please_goto_app_settings), Toast.LENGTH_SHORT).show();
      }
      
      @Override
      public void onDenied(Activity activity) {}
    };
    permissionHelper.request(currentActivity);
  }
  
  protected void clearCache(Context context)
  {
    try
    {
      deleteRecursively(context.getCacheDir());
      return;
    }
    catch (Exception ignored) {}
  }
  
  private void notifyGranted()
  {
    callback.onGranted();
  }
  
  private void notifyDenied()
  {
    callback.onDenied();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
  {
    super.onCreate(savedInstanceState, persistentState);
    // currentActivity holds the activity that last called requestPermissions, which need not be
    // this one.
    AppController.setLocale(currentActivity);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults)
  {
    permissionHelper.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
    // Only the first entry of getResults is checked. For example, if it lists one denied
    // permission, the callback gets onDenied even when the others were granted.
    if (((PermissionHelper.Result)permissionHelper.getResults().get(0)).deniedPermissions.size() == 0)
    {
      notifyGranted();
      return;
    }
    notifyDenied();
  }
  
  public void requestPermissions(Activity activity, List<String> permissionList, Callback resultCallback)
  {
    // This activity is stored, not the activity argument, which is used only for the permission
    // check.
    currentActivity = this;
    callback = resultCallback;
    permissions = permissionList;
    // For example, on API 22 the callback gets onGranted with no prompt; on API 23 and up that
    // happens only when every listed permission is already granted.
    if ((Build.VERSION.SDK_INT < 23) || (!hasDeniedPermission(activity, permissionList))) {
      notifyGranted();
    } else {
      requestMissingPermissions();
    }
  }
  
  protected void triggerGarbageCollection()
  {
    try
    {
      System.runFinalization();
      Runtime.getRuntime().gc();
      System.gc();
      return;
    }
    catch (Exception ignored) {}
  }
}
