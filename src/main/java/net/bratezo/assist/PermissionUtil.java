/*
 * Reports whether the app holds fine-location permission and logs each permission the package
 * requests along the way. A second method passes a new PermissionInfo to
 * PackageManager.addPermission.
 */
package net.bratezo.assist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

public class PermissionUtil {
	public static boolean checkGPSPermission(Context context){
		PackageManager pkm = context.getPackageManager();
		LogUtil.debugLog("checkGPSPermission 包名="+context.getPackageName());
		
		// 查看权限
		// PackageManager.PERMISSION_GRANTED = 0
		// PackageManager.PERMISSION_DENIED = -1
		try {
			// The lookup only feeds debug logging. A NameNotFoundException is caught, so the grant
			// check below still runs.
			PackageInfo pack = pkm.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			 // 获取所有权限声明
			String[] permissionStrings = pack.requestedPermissions;
			for(int i = 0; i < permissionStrings.length; i++){
				LogUtil.debugLog("权限清单--->"+permissionStrings[i]);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Any status other than PERMISSION_GRANTED, such as denied, yields false.
		return pkm.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
	public static void addGPSPermission(Context context){
		PackageManager pkm = context.getPackageManager();
		PermissionInfo permissionInfo = new PermissionInfo();
	
		pkm.addPermission(permissionInfo);
	}

}
