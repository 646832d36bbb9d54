/*
 * Lets the user view and edit their account: it shows the stored email and masked phone, loads the
 * avatar asynchronously, and offers a bottom popup to take or pick a new avatar. Both photo paths
 * end in a cropped PNG written to the shared static imagefile. onActivityResult decodes and shows
 * that file, uploadTask sends it, and after a 200 reply the same file is copied to the user's
 * image path. Camera shots first go through a crop activity whose result arrives under the gallery
 * request code, so both paths meet in one branch. Leaving by the back key or the title view saves
 * the email through SaveTask, which closes the activity whatever the server answers.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.content.Account;
import com.selrivia.smartya.network.NetWorking;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账户信息
 */
public class AccountActivity extends HomePageActivity {

	/**
	 * Request codes that tell onActivityResult which external activity is returning; the crop step
	 * reuses the gallery code.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private Toast mToast;

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Camera shots are written here under a timestamped name before cropping.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Same path that getPhotoPickIntent and getCropImageIntent build for imagefile.
	 */
	public static final String PHOTO_LOCAL = Environment.getExternalStorageDirectory()+"/temple/avater.png";
	/**
	 * Static, so the static intent builders can set it; onActivityResult, uploadTask and
	 * saveImageToUserDataFile later read the cropped avatar from it.
	 */
	private static File imagefile;
	private View backtext;
	private View mainview;
	private TextView phoneText;
	private EditText emailEditText;
	private View photoBlack;
	private TextView photocancel;
	// 使用一个弹出菜单PopupWindow
	private PopupWindow pop;
	private TextView phototake, photoselect;
	/**
	 * Account from the app's personal info; SaveTask stores the new email in it only after
	 * success, and uploadTask passes it to the avatar upload.
	 */
	private Account info;
	private ImageView photoimg;
	/**
	 * Kept in a field so onPostExecute can apply the email only once the server accepts it.
	 */
	private String newemail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountinfo);
		backtext = findViewById(R.id.account_nickname_text);
		backtext.setOnClickListener(mOnClickListener);
		emailEditText = (EditText) findViewById(R.id.text_account_email2);
		phoneText = (TextView) findViewById(R.id.text_account_phone2);
		photoimg = (ImageView)findViewById(R.id.imageView_account_1);

		info = SmartyaApp.getInstance().getPersonalinfo().getAccount();
		if(info != null){
			emailEditText.setText(info.getEmail());
			phoneText.setText(info.getHidePhone());
			// An empty photo value skips the loader, so the layout's default image stays.
			if(!info.getPhoto().isEmpty()){ // 如果头像存在则获取头像
				SmartyaApp.getInstance().getAsynImageLoader().showImageAsyn(
						photoimg, info.getPhoto(),InfoSaveUtil.getUserImagePath(info.getPhone()), R.drawable.default_user,InfoSaveUtil.getUserImagePath(info.getPhone()));
				
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		// This second inflation of the layout is used only as the anchor passed to showAtLocation;
		// it is never set as content.
		mainview = LayoutInflater.from(this).inflate(R.layout.accountinfo,
				null);
		View popview = inflater.inflate(R.layout.photopop, null);
		pop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);

		pop.setFocusable(true);
		// ColorDrawable(0) is fully transparent, so only the popup layout's own views are drawn
		// over the screen.
		ColorDrawable dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);

		photoimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the avatar toggles the popup, which covers the whole window because both
				// sizes are MATCH_PARENT.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(mainview, Gravity.BOTTOM, 0, 0);
				}

			}
		});

		/*************** pop上的点击事件 *********************/
		phototake = (TextView) popview.findViewById(R.id.photo_take);
		photoselect = (TextView) popview.findViewById(R.id.photo_select);
		photocancel = (TextView) popview.findViewById(R.id.photo_cancel);
		// The backdrop outside the menu acts as a cancel button and is handled together with
		// photocancel in mOnClickListener.
		photoBlack = popview.findViewById(R.id.photopop_black_view);
		phototake.setOnClickListener(mOnClickListener);
		photoselect.setOnClickListener(mOnClickListener);
		photocancel.setOnClickListener(mOnClickListener);
		photoBlack.setOnClickListener(mOnClickListener);
	}

	/**
	 * An empty email is allowed and sent as is; any other text must match EMAIL_PATTERN, or a
	 * toast shows and the activity stays open. The task's parameters are an empty first value, the
	 * email, the user id and the session id, in the order doInBackground hands them to
	 * updateUserInfo.
	 */
	private void account_save() {
		newemail = emailEditText.getText().toString();

		if (newemail.isEmpty() || isEmail(newemail)) {
			new SaveTask().execute("", newemail, SmartyaApp.getInstance()
					.getPersonalinfo().getUId(), SmartyaApp.getInstance()
					.getPersonalinfo().getSId());
		} else {
			showToast("email格式不对");
		}
	}

	/**
	 * Compiles the pattern on each call; matches requires the whole string to fit, not just a
	 * substring.
	 */
	public static boolean isEmail(String strEmail) {
		Pattern p = Pattern.compile(EMAIL_PATTERN);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Runs the update off the main thread and decides how the activity ends; every branch of
	 * onPostExecute calls finish.
	 */
	private class SaveTask extends MAsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			return NetWorking.updateUserInfo(params[0], params[1],
					params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			// A result arriving after postExecuteFinished is set, or after cancellation, is not
			// applied and the activity closes as cancelled.
			if (!postExecuteFinished && !this.isCancelled()) {

				switch (result) {
				// Only 200 counts as success: the local Account takes the new email and the caller
				// gets RESULT_OK. Any other code, such as 500, shows a toast and returns
				// RESULT_CANCELED.
				case 200:
					info.setEmail(newemail);
					setResult(Activity.RESULT_OK);
					finish();
					break;
				default:
					Toast.makeText(AccountActivity.this,
							"保存用户信息失败", Toast.LENGTH_SHORT)
							.show();
					setResult(Activity.RESULT_CANCELED); // 取消保存,返回主页面
					finish();
					break;
				}
			}else{
				setResult(Activity.RESULT_CANCELED); // 取消保存
				finish();
			}
		}

	}

	/**
	 * One listener serves the title view and the three popup views, telling them apart by object
	 * identity.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == backtext) {
				account_save();
			}

			else if (v == phototake) {

				// The popup is dismissed before the storage check, so it closes even when no card
				// is mounted.
				pop.dismiss();

				// 需一个额外的对象mCurrentPhotoFile来记录当前拍摄的图片对应的文件
				String status = Environment.getExternalStorageState();
				// Only MEDIA_MOUNTED passes; read-only or absent storage shows the toast instead.
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡和读写状态

					doTakePhoto();// 用户点击了从照相机拍照按钮

				} else {
					Toast.makeText(AccountActivity.this,
							"没有SD卡", Toast.LENGTH_SHORT).show();
				}

			} else if (v == photoselect) {

				pop.dismiss();

				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡和读写状态

					doPickPhotoFromGallery();// 用户点击了从相册选择按钮

				} else {
					Toast.makeText(AccountActivity.this,
							"没有SD卡，无法剪辑图片", Toast.LENGTH_SHORT).show();
				}

			} else if (v == photocancel || v == photoBlack) {

				pop.dismiss();
			}
		}

	};

	/**
	 * mkdirs returns false when the directory already exists, which does not stop the capture. The
	 * target file is kept in mCurrentPhotoFile so onActivityResult can hand it to doCropPhoto.
	 */
	protected void doTakePhoto() {
		try {

			// 保证目录存在
			PHOTO_DIR.mkdirs();

			// 拍照保存的文件
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			// Raised before leaving for the camera and cleared again in onActivityResult.
			noGestureLock.set(true);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * EXTRA_OUTPUT asks the camera app to write the full image to the file's URI.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	//使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// The pattern yields fourteen digits of year, month, day, hour, minute and second plus
		// ".jpg", so names sort by time and two shots within one second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			// getPhotoPickIntent returns null only when the output file cannot be created, and
			// that case shows the storage toast.
			if (intent == null) {
				Toast.makeText(this, "没有SD卡，无法剪辑图片", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			// In this path the flag is set after the launch call rather than before.
			noGestureLock.set(true);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Prepares imagefile as a fresh empty file, deleting any earlier avatar, so the picker's crop
	 * writes into it; null is returned when createNewFile throws. mkdir creates only the last
	 * directory level.
	 */
	public static Intent getPhotoPickIntent() {
		String saveDir=Environment.getExternalStorageDirectory() + "/temple";

		File dir=new File(saveDir);
		if(!dir.exists())
			dir.mkdir(); //创建文件夹

		imagefile=new File(saveDir,"avater.png"); //保存的文件路径
		imagefile.delete();
		if(!imagefile.exists()){ //文件不存在则创建文件
			try {
				imagefile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// The extras ask the picker for a square crop scaled to 80 by 80 pixels, written as PNG to
		// imagefile instead of being returned in the result intent.
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null); //隐式Intent
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagefile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every return, including when the user cancelled.
		noGestureLock.set(false);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {// 调用Gallery返回的
					// imagefile is null only if no intent builder ran in this process. An existing
					// but empty file, left when the picker wrote nothing, makes decodeFile return
					// null and shows the retry toast.
					if(imagefile!=null && imagefile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at half width and height, so an 80 by 80 crop becomes 40 by 40
						// in memory; the upload still sends the full file.
						options.inSampleSize = 2;
						Bitmap photo=BitmapFactory.decodeFile(imagefile.getPath(), options);
						if(photo!=null) {
							photoimg.setImageBitmap(photo); //有用户图片
                            // The upload starts only after a successful decode, with the user id
                            // and session id as its two parameters.
                            new uploadTask().execute(SmartyaApp
                                    .getInstance().getPersonalinfo()
                                    .getUId(), SmartyaApp
                                    .getInstance().getPersonalinfo()
                                    .getSId());
						} else {
							Toast.makeText(this, "图片解码失败,请重新选择", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, "photo file is null", Toast.LENGTH_LONG).show();
					}
		        break;
			}
			// The crop started here reports back as PHOTO_PICKED_WITH_DATA and is handled by the
			// branch above.
			case CAMERA_WITH_DATA: {// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				doCropPhoto(mCurrentPhotoFile);
				break;
			}
			}
		}

	}

	// 拍照获得的原始图片文件
	private File mCurrentPhotoFile;

	/**
	 * Any exception while launching, including a missing crop activity, only shows a toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			noGestureLock.set(true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "photoPickerNotFoundText",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prepares the same file as getPhotoPickIntent, then builds a crop request on photoUri with
	 * the same 80 by 80 PNG extras, so both paths produce imagefile in one form.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		String saveDir=Environment.getExternalStorageDirectory() + "/temple";

		File dir=new File(saveDir);
		if(!dir.exists())
			dir.mkdir(); //创建文件夹

		imagefile=new File(saveDir,"avater.png"); //保存的文件路径
		imagefile.delete();
		if(!imagefile.exists()){ //文件不存在则创建文件
			try {
				imagefile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagefile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			return intent;
		}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The back key never leaves directly: it runs the same save as the title view, and the
		// activity ends from SaveTask, or stays open with a toast if the email is rejected.
		account_save();
	}

	/**
	 * Show short toast message
	 *
	 * @param message
	 */
	private void showToast(CharSequence message) {
		// Reuses one centered Toast, so quick repeated messages replace its text instead of
		// queueing.
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

    /**
     * Uploads imagefile with the account. On 200 the cropped avatar is copied to the local user
     * image; on failure the new image stays on screen but nothing is copied.
     */
    private class uploadTask extends MAsyncTask<String, Void, Integer>{

        @Override
        protected Integer doInBackground(String... params) {

            return NetWorking.updateUserAvatar(imagefile,info,params[0],params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!postExecuteFinished && !this.isCancelled()) {

                switch (result) {
                    case 200:
                        Toast.makeText(AccountActivity.this,
                                "上传头像信息成功", Toast.LENGTH_SHORT)
                                .show();

                        saveImageToUserDataFile();
                        break;

                    default:
                        Toast.makeText(AccountActivity.this,
                                "上传头像信息失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }

        }

    }

    private void saveImageToUserDataFile() {

        // The target is the same path given to the avatar loader in onCreate.
        copyFile(imagefile, InfoSaveUtil.getUserImagePath(info.getPhone()));


    }

    //指定文件复制
    public void copyFile(File oldFile,String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;

            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldFile);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

}
