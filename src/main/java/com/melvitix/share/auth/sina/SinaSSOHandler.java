/*
 * Handles Weibo login, profile lookup and sharing for the share module. onCreate must run first.
 * It builds the AuthInfo and the preference store, and, when the context is an Activity, the SDK
 * SsoHandler and share API that applyAuthorize, share and isClientInstalled rely on. An
 * authorization result returns through onActivityResult to the SsoHandler, then to the inner
 * AuthListener, which saves the returned bundle in SinaPreferences and passes the caller a string
 * map. Sharing sends a multi-message request and keeps the caller's listener in a field so that
 * onResponse can report the outcome later. A nested ServiceConnection gives a second login route:
 * it binds the client's remote SSO service, checks the signing certificate and starts the client's
 * login activity.
 */
package com.melvitix.share.auth.sina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.platforms.WeiBoPlatform;
import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.share.content.media.IMediaObject;
import com.melvitix.share.auth.share.content.media.image.ImageMedia;
import com.melvitix.share.auth.sina.content.WeiboShareContent;
import com.melvitix.share.auth.sina.localize.SinaPreferences;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.melvitix.share.auth.util.QueuedWork;
import com.sina.sso.RemoteSSO;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SinaSSOHandler extends SSOHandler<WeiBoPlatform> {

	static final String TAG = "SinaSSOHandler";

	/**
	 * Non-static so that onComplete can reach the outer sinaPreferences and bundleTomap. Every
	 * callback is reported as SINA_WEIBO with ACTION_AUTHORIZE. A null wrapped listener is
	 * allowed: the callbacks then only log, and on success the data is still stored.
	 */
	public class AuthListener implements WeiboAuthListener{
		private ISSOHandler.AuthListener mListener = null;
		public AuthListener(ISSOHandler.AuthListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onWeiboException(WeiboException e) {
			CSIIShareLogUtils.i(TAG, "onWeiboException: e = " + e.toString());
			if (mListener != null) {
				// The SDK exception is wrapped so callers only deal with a plain Throwable.
				mListener.onError(PlatformEnum.SINA_WEIBO, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable(e));
			}
		}

		@Override
		public void onComplete(Bundle bundle) {
			CSIIShareLogUtils.i(TAG, "onComplete: bundle keys = " + bundle.keySet());
			// The auth data is stored before the listener is notified, so anything the listener
			// starts can already read the new token.
			sinaPreferences.setAuthData(bundle).commit();
			if (mListener != null) {
				// bundleTomap gives null for an empty bundle, so the listener may receive a null
				// map.
				mListener.onComplete(PlatformEnum.SINA_WEIBO, ISSOHandler.AuthListener.ACTION_AUTHORIZE, bundleTomap(bundle));
			}
		}

		@Override
		public void onCancel() {
			CSIIShareLogUtils.i(TAG, "onCancel: ");
			if (mListener != null) {
				mListener.onCancel(PlatformEnum.SINA_WEIBO, ISSOHandler.AuthListener.ACTION_AUTHORIZE);
			}
		}
	}

	/**
	 * The activity is held weakly so that a pending binding does not keep it alive. IsOK records
	 * whether the login activity was launched. IsConnected tracks the binding. PackageName and
	 * ActivityName are filled in from the remote service.
	 */
	public static class SinaConnection implements ServiceConnection {

		public boolean IsOK;

		public boolean IsConnected;

		public String PackageName;

		public String ActivityName;

		private WeakReference<Activity> mActivity;

		private String mAppId;

		private String[] mPermissions;

		/**
		 * Expected certificate in the form returned by Signature.toCharsString. It is compared
		 * exactly against each certificate of the resolved package.
		 */
		private static final String WEIBO_SIGNATURE = "30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4";

		/**
		 * Sent to the client's login activity as the "redirectUri" extra.
		 */
		private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

		/**
		 * Class name that isServiceAlive looks for among the running services.
		 */
		private static final String AUTH_SERVICE_NAME = "com.sina.weibo.business.RemoteSSOService";

		/**
		 * Permissions start as null, so no scope extra is sent unless setPermissions is called
		 * before the service connects.
		 */
		public SinaConnection(Activity activity, String appId) {
			IsOK = false;
			IsConnected = false;
			PackageName = null;
			ActivityName = null;
			mActivity = null;
			mAppId = null;
			mPermissions = null;
			mActivity = new WeakReference<Activity>(activity);
			mAppId = appId;
		}

		/**
		 * Checks at most the first 100 running services and returns true on the first exact
		 * class-name match. It returns false for an empty list or when the service is not among
		 * those returned.
		 */
		private boolean isServiceAlive(Context context) {
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			boolean flag = false;
			java.util.List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(100);
			if (list.size() > 0) {
				int i = 0;
				do {
					if(i >= list.size())
						break;
					if(list.get(i).service.getClassName().equals(AUTH_SERVICE_NAME)) {
						flag = true;
						break;
					}
					i++;
				} while(true);
			}
			return flag;
		}

		/**
		 * Resolves the intent to an activity, loads that package's signatures and accepts the
		 * package if any certificate matches. It returns false, logging the reason, when nothing
		 * resolves, when the package can't be found, or when no certificate matches.
		 */
		@SuppressLint("PackageManagerGetSignatures")
		private boolean validateAppSignatureForIntent(Context context, Intent intent) {
			String message = "validateAppSignatureForIntent: false";
			PackageManager packageManager = context.getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if(resolveInfo != null) {
				String pkgName = resolveInfo.activityInfo.packageName;
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
					Signature[] signatures = packageInfo.signatures;
					for (Signature signature : signatures) {
						if (WEIBO_SIGNATURE.equals(signature.toCharsString())) {
							CSIIShareLogUtils.i(TAG, "validateAppSignatureForIntent: true");
							return true;
						}
					}
					message += " (签名不匹配)";
				} catch (PackageManager.NameNotFoundException e) {
					message += " (PackageManager.NameNotFoundException)";
				}
			}else message += " (resolveInfo == null)";
			CSIIShareLogUtils.i(TAG, message);
			return false;
		}

		/**
		 * Builds an explicit intent to the component reported by the service. Example: permissions
		 * {"email","invitation_write"} produce the scope extra "email,invitation_write". The
		 * result is true only if startActivityForResult did not throw, and the login result then
		 * reaches the activity's onActivityResult with requestCode.
		 */
		private boolean startSingleSignOn(Activity activity, int requestCode) {
			CSIIShareLogUtils.i(TAG, "startSingleSignOn: +");
			boolean res = false;
			Intent intent = new Intent();
			intent.setClassName(PackageName, ActivityName);
			intent.putExtra("appKey", mAppId);
			intent.putExtra("redirectUri", REDIRECT_URL);
			// A null or empty permission array sends no scope extra at all.
			if(mPermissions != null && mPermissions.length > 0)
				intent.putExtra("scope", TextUtils.join(",", mPermissions));
			// The login activity is launched only after its package has passed the certificate
			// check.
			if(!validateAppSignatureForIntent(activity, intent)) {
				return false;
			}
			try {
				CSIIShareLogUtils.i(TAG, "startSingleSignOn: startActivityForResult() activityCode = " + requestCode);
				activity.startActivityForResult(intent, requestCode);
				res = true;
			} catch (ActivityNotFoundException e) {
				;
			}
			// The connection is unbound only if it is still marked connected and the service is
			// still running. It unbinds through the Application because bindRemoteSSOService bound
			// it through the application context.
			if (IsConnected) {
				IsConnected = isServiceAlive(activity);
				CSIIShareLogUtils.i(TAG, "startSingleSignOn: IsConnected = " + IsConnected);
				if (IsConnected) {
					activity.getApplication().unbindService(this);
					CSIIShareLogUtils.i(TAG, "startSingleSignOn: unbindService ");
				}
			}
			CSIIShareLogUtils.i(TAG, "startSingleSignOn: -");
			return res;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentname) {
			// Called when the service's process goes away; the next startSingleSignOn then skips
			// the unbind.
			IsConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
			// The component names are read from the remote interface, and login starts at once
			// with request code 30001, the same value getRequestCode returns. A RemoteException
			// leaves IsOK false.
			IsConnected = true;
			RemoteSSO remotesso = RemoteSSO.Stub.asInterface(ibinder);
			try {
				PackageName = remotesso.getPackageName();
				ActivityName = remotesso.getActivityName();
				IsOK = startSingleSignOn(mActivity.get(), 30001);
			} catch (RemoteException remoteexception) {
				remoteexception.printStackTrace();
			}
			CSIIShareLogUtils.i(TAG, "onServiceConnected: RemoteSSOService's IsConnected = " + IsConnected);
		}

		/**
		 * Takes effect only if called before onServiceConnected, which is when startSingleSignOn
		 * reads mPermissions.
		 */
		public void setPermissions(String[] permissions) {
			mPermissions = permissions;
		}
	}

	// Binds to the Weibo client's remote SSO service, which then starts the SSO activity
	private boolean bindRemoteSSOService(Activity activity, String appKey) {
		CSIIShareLogUtils.i(TAG, "bindRemoteSSOService: appKey = " + appKey);
		SinaConnection connection = new SinaConnection(activity, appKey);
		Context appContext = activity.getApplicationContext();
		// Takes the first service that answers this action and makes the intent explicit with its
		// component. If none answers, the component stays null.
		Intent intent = new Intent("com.sina.weibo.remotessoservice");
		List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(intent, 0);
		ComponentName componentName = null;
		if (services != null && services.size() > 0) {
			ServiceInfo serviceInfo = services.get(0).serviceInfo;
			componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
		}
		intent.setComponent(componentName);
		// True means the system accepted the binding. The login itself starts later,
		// asynchronously, in onServiceConnected.
		return appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Copies each key using getString, so a value that is not a String comes out as null. A null
	 * or empty bundle yields null, not an empty map.
	 */
	private Map<String, String> bundleTomap(Bundle bundle) {
		Map<String, String> res = null;
		if (bundle != null && !bundle.isEmpty()) {
			Set<String> keys = bundle.keySet();
			res = new HashMap<String, String>();
			for (String key : keys) {
				res.put(key, bundle.getString(key));
			}
		}
		return res;
	}

	/**
	 * Set by onCreate; requestAsync uses it to build the AsyncWeiboRunner.
	 */
	private Context mContext;
	private WeiBoPlatform platform = null;

	/**
	 * Created only when onCreate receives an Activity. isClientInstalled and share dereference it.
	 */
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Set to null after every onActivityResult. The next onCreate with an Activity context then
	 * builds a new one, and applyAuthorize needs one to exist.
	 */
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private AuthListener mAuthListener;

	/**
	 * Set by share and read by onResponse and the sendRequest callbacks; a later share replaces
	 * it.
	 */
	private IShareHandler.ShareListener shareListener;

	/**
	 * Rebuilt on each onCreate under the name "sina". It holds the token, the UID and the
	 * authorized state used here.
	 */
	private SinaPreferences sinaPreferences;

	/**
	 * Comma-separated permissions passed as the scope to both AuthInfo instances, the one built in
	 * onCreate and the one built in share.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,invitation_write";

	/**
	 * Debug helper. It makes every declared field of the handler accessible, reads each one, and
	 * logs as a warning only the field whose name equals the given name. Any reflection failure is
	 * caught and printed, which ends the loop early.
	 */
	private void printSsoHandler(SsoHandler obj, String name) {
		CSIIShareLogUtils.i(TAG, "printSsoHandler: +");
		Field[] fields = obj.getClass().getDeclaredFields();
		String[] names = new String[fields.length];
		Object[] values = new Object[fields.length];
		try {
			AccessibleObject.setAccessible(fields, true);
			for(int j = 0; j < names.length; j++) {
				names[j] = fields[j].getName();
				values[j] = fields[j].get(obj);
				if (names[j].equals(name)) {
					CSIIShareLogUtils.w(TAG, " [" + names[j] + " = " + values[j] + "]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CSIIShareLogUtils.i(TAG, "printSsoHandler: -");
	}

	@Override
	public void applyAuthorize(Activity activity, ISSOHandler.AuthListener listener) {
		mAuthListener = new AuthListener(listener);
		mSsoHandler.authorize(mAuthListener);
	}

	@Override
	public void callApiCheckAccessTokenValid(Activity activity, ISSOHandler.AuthListener listener) {
		// Validity is "checked" by authorizing again, so the listener receives ACTION_AUTHORIZE,
		// not a separate check action.
		applyAuthorize(activity, listener);
	}

	@Override
	public void callApiProfile(Activity activity, ISSOHandler.AuthListener listener) {
		getPlatformInfo(activity, listener);
	}

	/**
	 * Clears the stored data and reports ACTION_DELETE with a null map synchronously; the listener
	 * must not be null.
	 */
	public void deleteAuthorize(Context context, ISSOHandler.AuthListener listener) {
		sinaPreferences.delete();
		listener.onComplete(PlatformEnum.SINA_WEIBO, ISSOHandler.AuthListener.ACTION_DELETE, null);
	}

	/**
	 * The keys written here ("txt", "pic", "follow_") are the ones getResult reads back after
	 * editing. "pic" is set only for ImageMedia that yields a file.
	 */
	public Bundle getEditable(ShareContent content) {
		Bundle bundle = new Bundle();
		bundle.putString("media", PlatformEnum.SINA_WEIBO.toString());
		bundle.putString("title", "分享到新浪微博");
		bundle.putString("txt", content.mText);
		IMediaObject image = content.mMedia;
		if (image instanceof ImageMedia) {
			ImageMedia weiboImage = (ImageMedia) image;
			File imageFile = weiboImage.asFileImage();
			if (imageFile != null) {
				bundle.putString("pic", imageFile.getAbsolutePath());
			}
		}
		bundle.putBoolean("at", true);
		bundle.putBoolean("location", true);
		bundle.putBoolean("follow_", false);
		return bundle;
	}

	@Override
	public WeiBoPlatform getPlatform() {
		return platform;
	}

	// Loads the user profile when a UID is stored, otherwise authorizes first and retries
	final void getPlatformInfo(final Activity activity, final ISSOHandler.AuthListener listener) {
		if (sinaPreferences.getUID() != null) {
			// requestAsync adds the stored token and only logs and returns if that token is null;
			// in that case the listener gets no callback at all.
			WeiboParameters params = new WeiboParameters(platform.appId);
			params.put("uid", sinaPreferences.getUID());
			requestAsync("https://api.weibo.com/2/users/show.json", params, "GET", new RequestListener() {
				@Override
				public void onComplete(String result) {
					HashMap<String, String> map = new HashMap<String, String>();
					// The response body is passed on unparsed under the key "result".
					map.put("result", result);
					listener.onComplete(PlatformEnum.SINA_WEIBO, ISSOHandler.AuthListener.ACTION_GET_PROFILE, map);
				}

				@Override
				public void onWeiboException(WeiboException e) {
					listener.onError(PlatformEnum.SINA_WEIBO, ISSOHandler.AuthListener.ACTION_GET_PROFILE, new Throwable(e));
				}
			}, sinaPreferences.getmAccessToken());
		} else {
			// On cancel or error this fallback only logs, so the caller's listener is not called.
			// On success the lookup retries on a background thread through QueuedWork.
			applyAuthorize(activity, new ISSOHandler.AuthListener() {
				@Override
				public void onCancel(PlatformEnum platformEnum, int action) {
					CSIIShareLogUtils.e(TAG, platformEnum + "授权取消");
				}

				@Override
				public void onComplete(PlatformEnum platformEnum, int action, Map<String, String> map) {
					QueuedWork.runInBack(new Runnable() {
						@Override
						public void run() {
							getPlatformInfo(activity, listener);
						}
					});
				}

				@Override
				public void onError(PlatformEnum platformEnum, int action, Throwable throwable) {
					CSIIShareLogUtils.e(TAG, platformEnum + "授权失败");
				}
			});
		}
	}

	public String getUID() {
		return sinaPreferences.getUID();
	}

	@Override
	public int getRequestCode() {
		return 30001;
	}

	/**
	 * Changes the given content in place and returns it. A missing "follow_" key reads as false
	 * and clears mFollow. Image media is dropped when no "pic" path was kept.
	 */
	public ShareContent getResult(ShareContent content, Bundle bundle) {
		content.mText = bundle.getString("txt");
		boolean following = bundle.getBoolean("follow_");
		if (!following) {
			content.mFollow = null;
		}
		if (bundle.getString("pic") == null && content.mMedia instanceof ImageMedia) {
			content.mMedia = null;
		}
		return content;
	}

	public IWeiboShareAPI getmWeiboShareAPI() {
		return mWeiboShareAPI;
	}

	/**
	 * The context is ignored; the result depends only on the stored preferences.
	 */
	public boolean isAuthorized(Context context) {
		return isAuthorized();
	}

	public boolean isAuthorized() {
		return sinaPreferences.isAuthorized();
	}

	/**
	 * Needs the share API built by onCreate with an Activity context.
	 */
	public boolean isClientInstalled() {
		return mWeiboShareAPI.isWeiboAppInstalled();
	}

	public boolean isInstalled(Context context) {
		return isClientInstalled();
	}

	public boolean isSupportAuth() {
		return true;
	}

	@Override
	public boolean isSupportAuthorize() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resCode, Intent data) {
		super.onActivityResult(requestCode, resCode, data);
		CSIIShareLogUtils.i(TAG, "onActivityResult: requestCode = " + requestCode);
		CSIIShareLogUtils.i(TAG, "onActivityResult: resultCode = " + resCode);
		CSIIShareLogUtils.i(TAG, "onActivityResult: intent = " + data);
		if(mSsoHandler != null) printSsoHandler(mSsoHandler, "mSSOAuthRequestCode");
		// SSO 授权回调
		if(mSsoHandler != null) mSsoHandler.authorizeCallBack(requestCode, resCode, data);
		mSsoHandler = null;
	}

	@Override
	public void onCreate(Context context, WeiBoPlatform platformConfig) {
		super.onCreate(context, platformConfig);
		// True only when a different, non-null config object arrives; the check compares
		// references. With the same config, the handler is rebuilt only if it is null.
		boolean needCreateNewSsoHandler = platformConfig != platform && platformConfig != null;
		CSIIShareLogUtils.i(TAG, "onCreate: needCreateNewSsoHandler = " + needCreateNewSsoHandler);
		setContext(context);
		setPlatform(platformConfig);
		mContext = context;
		platform = platformConfig;
		sinaPreferences = new SinaPreferences(mContext, "sina");
		// 初始化微博的分享SDK
		mAuthInfo = new AuthInfo(mContext, platform.appId, platform.redirectUrl, SCOPE);
		if (mContext instanceof Activity) {
			// The share API is created and registered only together with a new SsoHandler, so both
			// are refreshed at the same moments.
			if(needCreateNewSsoHandler || mSsoHandler == null) {
				mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
				// 初始化分享微博
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, platform.appId);
				mWeiboShareAPI.registerApp();
			}
		}
	}

	/**
	 * Maps SDK error codes 0, 1 and 2 to result, cancel and error; any other code is only logged.
	 * It relies on shareListener being set by an earlier share, and reports success only while the
	 * client is installed.
	 */
	public void onResponse(BaseResponse baseResponse) {
		CSIIShareLogUtils.i(TAG, "onResponse: " + hashCode());
		CSIIShareLogUtils.i(TAG, "onResponse: shareListener = " + shareListener);
		CSIIShareLogUtils.i(TAG, "onResponse: errCode = " + baseResponse.errCode + ":" + baseResponse.errMsg);
		switch (baseResponse.errCode) {
			case 0:
				CSIIShareLogUtils.e(TAG, "weibo share ok");
				if(isClientInstalled()) shareListener.onResult(PlatformEnum.SINA_WEIBO);
				break;
			case 1:
				CSIIShareLogUtils.e(TAG, "weibo share cancel");
				shareListener.onCancel(PlatformEnum.SINA_WEIBO);
				break;
			case 2:
				CSIIShareLogUtils.e(TAG, "weibo share fail");
				shareListener.onError(PlatformEnum.SINA_WEIBO, new Throwable(baseResponse.errMsg));
				break;
		}
	}

	/**
	 * If any argument is null or empty, it only logs and returns, and the listener is never
	 * called. Otherwise it writes access_token into the caller's params before the SDK runner
	 * sends the request.
	 */
	public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener, String accessToken) {
		if (accessToken == null || TextUtils.isEmpty(url) || params == null || TextUtils.isEmpty(httpMethod) || listener == null) {
			LogUtil.d(TAG, "Argument error!");
			return;
		}
		params.put("access_token", accessToken);
		new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
	}

	public void setScope(String[] scope) {
	}

	@Override
	public boolean share(Activity activity, ShareContent shareConfig, IShareHandler.ShareListener listener) {
		if (activity == null) {
			listener.onError(getPlatform().getName(), new Throwable("上下文为空"));
			return false;
		}
		if (!isInstalled(activity)) {
			listener.onError(getPlatform().getName(), new Throwable("未安装客户端"));
			return false;
		}
		CSIIShareLogUtils.i(TAG, "share: +" + hashCode());
		WeiboShareContent content = new WeiboShareContent.WeiboShareContentWrapper(shareConfig).build();
		if (content != null) {
			content.setContext(activity);
			SendMultiMessageToWeiboRequest multiMsgReq = new SendMultiMessageToWeiboRequest();
			// The transaction id is the current time in milliseconds as text; for example, a
			// reading of 1234 gives "1234".
			multiMsgReq.transaction = String.valueOf(System.currentTimeMillis());
			multiMsgReq.multiMessage = content.build();
			AuthInfo authInfo = new AuthInfo(activity, platform.appId, platform.redirectUrl, SCOPE);
			// Stays empty if onCreate has not yet created the preferences.
			String token = "";
			if (sinaPreferences != null) {
				token = sinaPreferences.getmAccessToken();
				CSIIShareLogUtils.i(TAG, "share: read token from preference");
			}else CSIIShareLogUtils.i(TAG, "share: preference is empty!!!");
			CSIIShareLogUtils.i(TAG, "share: token present = " + !TextUtils.isEmpty(token));
			CSIIShareLogUtils.i(TAG, "share: appKey = " + authInfo.getAppKey());
			CSIIShareLogUtils.i(TAG, "share: REDIRECT_URL = " + platform.redirectUrl);
			CSIIShareLogUtils.i(TAG, "share: SCOPE = " + SCOPE);
			// Stored before sendRequest so that onResponse, which the SDK triggers later, can
			// reach it.
			shareListener = listener;
			CSIIShareLogUtils.i(TAG, "share: " + hashCode());
			CSIIShareLogUtils.i(TAG, "share: shareListener = " + shareListener);
			mWeiboShareAPI.sendRequest(
					activity,
					multiMsgReq,
					authInfo,
					token,
					new WeiboAuthListener() {
						@Override
						public void onComplete(Bundle bundle) {
							if(shareListener != null)
								shareListener.onResult(PlatformEnum.SINA_WEIBO);
							sinaPreferences.setAuthData(bundle).commit();
						}

						@Override
						public void onWeiboException(WeiboException e) {
							if(shareListener != null)
								shareListener.onError(PlatformEnum.SINA_WEIBO, new Throwable(e));
						}

						@Override
						public void onCancel() {
							if(shareListener != null)
								shareListener.onCancel(PlatformEnum.SINA_WEIBO);
						}
					});
			CSIIShareLogUtils.i(TAG, "share: -" + hashCode());
			return true;
		}
		listener.onError(getPlatform().getName(), new Throwable("不支持类型分享"));
		return false;
	}

}
