/*
 * Runs one search screen that turns a typed keyword, a typed image link, or a picked or shared
 * image into a web image search shown in webActivity. onCreate wires the buttons and handles an
 * image shared into the app; onActivityResult handles gallery picks. Both shrink the image, encode
 * it into imgdata and set the search box to "image upload". fn_search then either builds a search
 * URL from the text or calls HttpFileUpload, whose UploadTask posts imgdata and opens the link
 * read from the reply. At startup checkVer fetches a store page on the main thread and offers an
 * update when that page lists a newer version.
 */
package kr.alvitra.image_search2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.multidex.MultiDex;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	private final static String TAG = "MainActivity";
	// 이미지 원본 추출을 구분하기 위해
	private static final int REQ_CODE_PICK_IMAGE = 0;
	/**
	 * The leading slash matters because onActivityResult builds the full path by plain string
	 * concatenation onto the storage root.
	 */
	private static final String TEMP_PHOTO_FILE = "/temp.jpg";
	private Button cropBtn;
	private Button cameraBtn;
	private Button upBtn;
	private ImageButton submitBtn;
	private ImageButton uploadBtn;
	private EditText searchText;
	/**
	 * The typed link is appended as is, without encoding; keywords for the next link go through
	 * Uri.encode first.
	 */
	private String imageUrlSearchLink = "https://www.google.com/searchbyimage?sbisrc=ff_1_1_1&image_url=";
	private String keywordSearchLink = "https://www.google.com/search?site=imghp&tbm=isch&q=";
	UploadTask uploadTask;
	/**
	 * PNG bytes of the last prepared image, filled by the share path in onCreate or by
	 * onActivityResult and read by UploadTask on its background thread; null until one of those
	 * runs.
	 */
	byte[] imgdata;
	/**
	 * Reset to "" before each search, then built up by HttpFileUpload; in this file it is only
	 * logged.
	 */
	String timename="";
	InputMethodManager Imm;
	private ProgressDialog mDialog;	
	String filePath = "";
	private RelativeLayout rl	= null;
	long startTime = System.currentTimeMillis();
	
	private URL connectUrl = null;
	MyApplication myapp;
	
	String lineEnd = "\r\n";
	String  twoHyphens = "--";
	String  boundary =  "*****";

	//소마토 베너 추가
	BannerView mBannerView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MultiDex.install(this);
		
		// The layout is inflated by hand so its views can be looked up and wired before
		// setContentView installs it further down.
		rl	= (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_main, null);
		myapp = (MyApplication)getApplicationContext();
		uploadBtn = rl.findViewById(R.id.uploadButton);

		
        // permitAll lets this thread do network work, which checkVer below needs because it
        // fetches a web page synchronously during onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
        	StrictMode.ThreadPolicy policy =
        		new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        }
        

        //소마토 베너 추가
        try{
            // Any failure while setting up the banner is only logged, so the rest of the screen
            // still loads without an ad.
            mBannerView = rl.findViewById(R.id.rtgbn);
            //publisherId, adspaceId
            mBannerView.getAdSettings().
            	setAdDimension(AdDimension.MEDIUMRECTANGLE);
            mBannerView.getAdSettings().setPublisherId(0L);
            mBannerView.getAdSettings().setAdspaceId(0L);
            mBannerView.setAutoReloadFrequency(30);
            mBannerView.asyncLoadNewBanner();
        }catch(Exception e){ Log.e("ads error",e.toString()); }
        
        
	      //버전 체크
	    checkVer();
	    	      
        Imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
		submitBtn = rl.findViewById(R.id.submitButton);
		uploadBtn = rl.findViewById(R.id.uploadButton);
		cropBtn  = rl.findViewById(R.id.cropButton);
		upBtn  = rl.findViewById(R.id.upButton);
		cameraBtn  = rl.findViewById(R.id.cameraButton);
		searchText = rl.findViewById(R.id.searchText);
		
		// Enter on key-down runs the search and returns true so the key is consumed; every other
		// key returns false and reaches the field normally.
		searchText.setOnKeyListener(new View.OnKeyListener() {
		      public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // 입력이 되었는지 확인하는 부분
		        if ((event.getAction() == KeyEvent.ACTION_DOWN)
		            && (keyCode == KeyEvent.KEYCODE_ENTER)) 
		            {
		        		fn_search();
		            return true;
		            }
		            return false;
		          }
		        });		
		
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				fn_search();
			}
		});		
		
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				// 여기서 부터는 알림창의 속성 설정
				builder.setTitle("image search type")        // 제목 설정
				       .setNeutralButton("image upload", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				  				myapp.setImgFlag(false);
				        		user_img();
				           }
				       })   
				       .setNegativeButton("image url", new DialogInterface.OnClickListener() {
				    	   public void onClick(DialogInterface dialog, int id) {
				    		   	searchText.setText("http://");
				    		   	return;
				    	   }
				       });
				// 알림창 객체 생성
				builder.show();				
			}
		});
		
		// 검색어 입력창 등록
		searchText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText.setFocusableInTouchMode(true);
				searchText.requestFocus();
				Imm.showSoftInput(searchText, 0);
				// 검색 입력 부분
				if(!searchText.getText().toString().equals("http://"))
					searchText.setText("");
			}
		});
		
		cropBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stored in MyApplication tells user_img to ask the picker to crop; the
				// plain upload buttons clear it first.
				myapp.setImgFlag(true);
				user_img();
			}
		});
		
		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myapp.setImgFlag(false);
				user_img();
			}
		});
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, CameraPreview.class);
				startActivity(i);
			}
		});	


		setContentView(rl);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
            	Uri selectedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            	Bitmap rotateBitmap = null;

            	try {
					rotateBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
	            	// Same shrink rule as in onActivityResult: both sides are cut to four fifths
	            	// until width plus height is at most 1500.
	            	int w = rotateBitmap.getWidth(); int h = rotateBitmap.getHeight();
	            	Boolean keep_resize = true;
	                while(keep_resize){
	                    if((w+h) > 1500) {
	                        w = (w/5) * 4;
	                        h = (h/5) * 4;
	                    }else{keep_resize = false;}
	            	}
	                
	            	// Height is passed before width to match the BitmapResize signature.
	            	rotateBitmap = BitmapResize(rotateBitmap,h,w);

	            	imgdata = bitmapToByteArray(rotateBitmap);
				} catch (Exception e) {
	            	// If scaling fails, the bitmap is encoded at its current size. An image that
	            	// could not be read leaves imgdata null, and the upload then reports a failure.
	            	if (rotateBitmap != null) imgdata  = bitmapToByteArray( rotateBitmap ); 
				}

            	
            	// Putting the marker text in the box makes fn_search take its upload branch at
            	// once.
            	searchText.setText("image upload"); 
            	fn_search();
            }
        }

		///////////////////////////////////////////////////////////////////////////// 
		// 주소 텍스트뷰에 링크를 걸기 위해
		TextView details 	= findViewById(R.id.link);
		// The view may be absent from this layout, hence the null check before making its links
		// clickable.
		if(details != null)
		{
			details.setMovementMethod(LinkMovementMethod.getInstance());
		}
		///////////////////////////////////////////////////////////////////////////// 


        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(MainActivity.this, "permission", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(MainActivity.this, "denial\n"+deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

            }
        };
        
 
        // Asks for storage and camera access; the result only shows a toast, and nothing on this
        // screen waits for it. An IllegalStateException from the request is ignored.
        try{
        	TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .check();
        }catch(IllegalStateException e){}
        
        
	}	    
	
	private void fn_search()
	{
		timename="";
		// 입력이 되었는지 확인하는 부분
		if(searchText.getText().toString().equals(""))
		{
			Toast.makeText(this, "Please enter a keyword", Toast.LENGTH_SHORT).show();
			return;
		}

		//이미지 업로드 인경우
		if(searchText.getText().toString().equals("image upload")){
			HttpFileUpload();
		}else{
			if( searchText.getText().toString().length() > 20 && searchText.getText().toString().substring(0,4).equals("http") ){
				
				Intent intent = new Intent(MainActivity.this, webActivity.class);
				intent.putExtra("link", imageUrlSearchLink+searchText.getText().toString());
				intent.putExtra("key", "url");
				Log.e("link",imageUrlSearchLink+searchText.getText().toString());
				startActivity(intent);
			}else{
				Intent intent = new Intent(MainActivity.this, webActivity.class);
				intent.putExtra("link", keywordSearchLink+Uri.encode(searchText.getText().toString()));
				intent.putExtra("key", "url");
				Log.e("link",keywordSearchLink+Uri.encode(searchText.getText().toString()));
				startActivity(intent);	
			}
		}
		
	}
	
	/**
	 * PNG is lossless, so the quality value of 100 has no effect; the byte count follows the pixel
	 * size set by the earlier shrink.
	 */
	public byte[] bitmapToByteArray( Bitmap bitmap ) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
		return stream.toByteArray() ;
	}
		
	/**
	 * Opens the gallery picker with the temp file as the requested output and optional cropping;
	 * the result comes back through onActivityResult under REQ_CODE_PICK_IMAGE. Nothing happens
	 * but a toast when external storage is not mounted.
	 */
	public void user_img() {

		if (isSDCARDMOUNTED()) {

			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// 특정 구문 이후 경로에 저장할 수 있습니다.
			
			//크랍을 쓸지말지 여ㅜ 
			if(myapp.isImgFlag()) { intent.putExtra("crop", "true"); }
			// getTempUri also creates the empty temp file; onActivityResult tries to decode this
			// file before it falls back to the URI the picker returns.
			intent.putExtra("output",getTempUri());
			intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
			}
			else Toast.makeText(this, "sdcard is required.", Toast.LENGTH_SHORT).show();
	}
	
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * createNewFile leaves an existing file as it is, and its IOException is ignored, so the File
	 * is returned either way; null comes back only when storage is not mounted.
	 */
	private File getTempFile() {
		if (isSDCARDMOUNTED()) {
			File f = new File(

					Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
			return f;
		} else
			return null;
	}

	/**
	 * Any exception while reading the storage state counts as not mounted.
	 */
	private boolean isSDCARDMOUNTED() {
		String status;
		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
			return false;
		}
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results for other request codes and cancelled picks are ignored without a message.
		if (requestCode != REQ_CODE_PICK_IMAGE) return;
		if (resultCode != RESULT_OK) return;
		if (intent == null) {
			Toast.makeText(this, "no image", Toast.LENGTH_SHORT).show();
		} else {
			Bitmap rotateBitmap;
			
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ TEMP_PHOTO_FILE;
			timename = filePath;
			
        	// The temp file decodes to null when the picker did not write to it; the code then
        	// loads the returned content URI and reads EXIF rotation only on that path, so a
        	// decoded temp file is never rotated.
        	rotateBitmap = BitmapFactory.decodeFile(filePath);
        	int exifOrientation = 0;
        	Uri u = null;
        	if(rotateBitmap == null){
	        	try {
	        		Log.d("test", "getContentResolver = "+intent.getData());
	        		u = intent.getData();
	        		
	        		try {
	        			// This local variable hides the field of the same name; any failure here,
	        			// such as a missing cursor row, leaves the rotation at 0.
	        			String filePath = getRealPathFromURI(u);
	        			exifOrientation = GetExifOrientation(filePath);
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        		
					rotateBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), u);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if (rotateBitmap == null) {
        		Toast.makeText(this, "no image", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	
        	int w = rotateBitmap.getWidth(); int h = rotateBitmap.getHeight();
        	Boolean keep_resize = true;
            // Each pass cuts both sides to four fifths with integer division. Example: 4000x3000
            // goes 3200x2400, 2560x1920, 2048x1536, 1636x1228, 1308x980, 1044x784, then stops at
            // 832x624 because 1456 is not above 1500. An image already at or under the limit keeps
            // its size.
            while(keep_resize){
                if((w+h) > 1500) {
                    w = (w/5) * 4;
                    h = (h/5) * 4;
                }else{keep_resize = false;}
        	}
            // Shrinking before rotating means the rotation works on the smaller bitmap.
            rotateBitmap = BitmapResize(rotateBitmap,h,w);
        	
    		rotateBitmap = GetRotatedBitmap(rotateBitmap, exifOrientation);
        	
    		imgdata = bitmapToByteArray( rotateBitmap );
			searchText.setText("image upload"); 
			// Deleting the temp file keeps the next pick from decoding this image again, since
			// createNewFile does not empty an existing file.
			File a = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			if(a.exists()) a.delete();
			
			// Clears the path stored in timename a few lines up, so HttpFileUpload builds its name
			// from an empty string.
			timename="";
			HttpFileUpload();
		}
	}
	
	/**
	 * Reads the file-system path from the DATA column of the first row. A missing cursor or an
	 * empty result throws, and the one caller catches that.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String [] proj={MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	public synchronized static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees)  
	{  
	    // A zero angle or a null bitmap is returned untouched.
	    if (degrees != 0 && bitmap != null)  
	    {  
	        Matrix m = new Matrix();  
	        // Rotates about the centre; createBitmap with this matrix sizes the new bitmap to the
	        // rotated bounds, so 90 or 270 degrees swaps width and height.
	        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);  
	        try  
	        {  
	            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),   
	            bitmap.getHeight(), m, true);  
	            // The source is recycled only when a new bitmap came back, so callers must use the
	            // returned one and not the argument.
	            if (bitmap != b2)  
	            {  
	                bitmap.recycle();  
	                bitmap = b2;  
	            }  
	        }  
	        catch (OutOfMemoryError ex)  
	        {  
	        // We have no memory to rotate. Return the original bitmap.
	        }  
	    }  
	    return bitmap;  
	}  
	  
	//회전이미지를 인식하기 위해 
	public synchronized static int GetExifOrientation(String filepath) {
		
		
	    // Maps the three EXIF rotation tags to 90, 180 or 270 degrees; a normal or mirrored
	    // orientation, a missing tag, or an unreadable file gives 0.
	    int degree = 0;
	    ExifInterface exif = null;
	    
	    try {
	        exif = new ExifInterface(filepath);
	    } catch (IOException ex) {
	        Log.e("orientation", ex.toString());
	    }
	    
	    if (exif != null) {
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        Log.d("orientation", "orientation = "+orientation);
	        
	        if (orientation != -1) {
	            // We only recognize a subset of orientation tag values
	            switch (orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    degree = 90;
	                    break;
	                    
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    degree = 180;
	                    break;
	                    
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    degree = 270;
	                    break;
	            }
	        }
	    }
	    
	    return degree;
	}

	/**
	 * 이미지를 원하는 사이즈로 조절한다.
	 * @param bitmap - 컨버함수할 이미지 파일
	 * @param height - 조절할높이
	 * @param width - 조절할폭
	 */
	public static Bitmap BitmapResize(Bitmap bitmap, int height,int width) { 
		
		// The x and y factors are set separately, so the result is stretched to exactly width by
		// height and the aspect ratio is not kept; the log line reports whether the sizes matched.
		int bmpWidth = bitmap.getWidth(); 
		int bmpHeight = bitmap.getHeight(); 
		Matrix matrix = new Matrix(); 
		matrix.postScale( (float)width / bmpWidth, (float)height / bmpHeight); 
		Bitmap resizedBitmap = Bitmap.createBitmap( bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true ); 
		
		int resizeWidth = resizedBitmap.getWidth(); 
		int resizeHeight = resizedBitmap.getHeight(); 
		Log.i("ImageResize","Image Resize Result : "+Boolean.toString(height==resizeHeight && width==resizeWidth)); 
		return resizedBitmap; 
	}

	public int getRandomMath(int a, int b) {
		// Math.random is in [0,1), so with a = 99999 and b = 1 the result runs from 1 to 99999.
		return (int) (Math.random() * a) + b;
	}

	private void HttpFileUpload() {
		
		int random_result = getRandomMath(99999, 1);
		
		Calendar ca = Calendar.getInstance();
		// timename is a String, so each += appends digits and adds nothing up. MONTH counts from
		// zero, hence the +1. With no padding, month 3, day 5, hour 14, PM, minute 7, second 9 and
		// random 42 give "351417942", and different moments can give the same string.
		timename+=ca.get(Calendar.MONTH)+1;
		timename+=ca.get(Calendar.DATE);
		timename+=ca.get(Calendar.HOUR_OF_DAY);
		timename+=ca.get(Calendar.AM_PM);
		timename+=ca.get(Calendar.MINUTE);
		timename+=ca.get(Calendar.SECOND);
		timename+=random_result; 
		Log.d("out"," timename = "+timename);
		uploadTask = new UploadTask();
		// A new dialog is made for each upload and shown by the task's onPreExecute; the "1"
		// passed to execute is never read.
		mDialog = new ProgressDialog(this);
		mDialog.setMax(10);
		mDialog.setMessage("file uploading...");
		uploadTask.execute("1");			
	}
	
	public void writeFile(byte[] data, String path) throws IOException {
		   
	   // Creates or truncates the file at path and writes all of data in one call.
	   FileOutputStream fos = new FileOutputStream(path);
	   fos.write(data);
	   fos.close();
	}
    /**
     * doInBackground stores the extracted link in serverResult, and onPostExecute reads it on the
     * UI thread after the background step has finished.
     */
    class UploadTask extends AsyncTask<String, Integer, Integer> {
    	String serverResult = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            // A result longer than 10 characters counts as a link to open; an empty or short one,
            // as left by any exception, shows the failure toast.
            if (serverResult.length() > 10) {
            	mDialog.dismiss();
            	uploadTask.cancel(true);
    			Intent intent = new Intent(MainActivity.this, webActivity.class);
    			intent.putExtra("link", serverResult);
    			intent.putExtra("key", "url");
    			Log.e("link",serverResult);
    			startActivity(intent);
			}else {
				mDialog.dismiss();
				Toast.makeText(MainActivity.this, "file upload fail", Toast.LENGTH_SHORT).show();
			}

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... params) {

            try {
                    // The target URL can be changed through a system property; the image goes in
                    // the single multipart part "encoded_image".
                    HttpPost httppost = new HttpPost(System.getProperty("image_search2.uploadUrl", "https://images.google.com/searchbyimage/upload"));
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    
                    multipartEntity.addPart("encoded_image",    new ByteArrayBody(imgdata,                             "tmp.jpg"));
                    httppost.setEntity(multipartEntity);

                    // Send the request.
                    DefaultHttpClient defaultHttpclient = new DefaultHttpClient();
                    // Redirects are turned off so the reply page itself is read; the loop below
                    // takes the link out of its body.
                    HttpClientParams.setRedirecting(defaultHttpclient.getParams(), false);
                    HttpResponse response = defaultHttpclient.execute(httppost);

                    // Read the response.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String line = "";
                    while((line=rd.readLine()) != null) {
                    	//웹서버로 부터 받은 값이 여기에 담김
                    	if(line.indexOf("HREF") > 0){

                        		try{
                        			serverResult = line.substring(9,line.lastIndexOf("\">here</A>.")) ;
                        		}catch(Exception e) 
                        		{ System.out.println("Ponka"); }
                        	
                        	}
                    }
                    rd.close();
                    defaultHttpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
                Log.d("out", "debugg : "+e.toString());
            }
			return null;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		requestAd();
	}

	@Override
	public void onPause() {
		//전면광고 노출 플래그 
		this.myapp.setAdViewCnt(this.myapp.getAdViewCnt()+1);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            new AlertDialog.Builder(this)
                .setTitle("image search")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {           
                    	myapp.setAdViewCnt(0);  //전면광고 init                 
                    	// Ends the whole app process, not only this activity, right after the
                    	// counter reset.
                    	android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("no",null).show(); 
            // Consumed, so the key-up does not go on to finish the screen behind the dialog.
            return true;
        }
        
      return super.onKeyDown(keyCode, event);
    }

    private void requestAd() {
    }

    void showFullAd() {
	    }

    public void checkVer(){
    		// The store page URL can be replaced by a system property; a value shorter than 3
    		// characters skips the check.
    		final String appUrl = System.getProperty("image_search2.storeUrl", "https://play.google.com/store/apps/details?id=kr.alvitra.image_search2");
	    	if(appUrl == null || appUrl.length() < 3){
	    		return;
	    	}
	    	// The page is cached in a static field, so it is fetched only while the cache holds
	    	// fewer than 10 characters, at most once per process once a fetch succeeds.
	    	if(_chkVerData.length() < 10){
	    		_chkVerData = getUrl2HtmlCode(appUrl);
	    	}
	    	
	    	if(_chkVerData == null || _chkVerData.length() < 10) return;
	    	
	    	int[] currentVer = {0,0};
	    	String currentVerStr = "0.0";
	    	String strTmp = "";
	    	int idx1 = _chkVerData.indexOf("softwareVersion\">");
	    	if(idx1 != -1) {
	    		// Takes the 100 characters after the marker and keeps the text up to the first '<'
	    		// as the store version.
	    		strTmp = _chkVerData.substring(idx1+("softwareVersion\">".length() ), (idx1+("softwareVersion\">".length()+100) ));
	    		currentVerStr = strTmp.substring(0, strTmp.indexOf("<")).trim();
	    	}

			if(currentVerStr.length() < 1) return;
			
	        strTmp = currentVerStr;
	        // Only the first two dot-separated parts are read: "2.3.1" gives {2,3} and "2" gives
	        // {2,0}.
	        StringTokenizer st = new StringTokenizer(strTmp,".");
	        int idx = 0;
	        while(st.hasMoreElements() && idx < 2){
	        	strTmp = st.nextToken();
	            if(strTmp.length()>0)currentVer[idx] = Integer.valueOf(strTmp);
	            idx++;
	        }
	        
	        int[] installedVer = {0,0};
	        strTmp = "";
	        try {
	            PackageManager pm = getPackageManager();  
	            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);  
	            strTmp = pi.versionName;  
	        }catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}  
			if(strTmp.length() < 1) return;
			
	        st = new StringTokenizer(strTmp,".");
			idx = 0;
	        while(st.hasMoreElements() && idx < 2){
	            strTmp = st.nextToken();
	            if(strTmp.length()>0)installedVer[idx] = Integer.valueOf(strTmp);
	        idx++;
	        }
	      
	        boolean newVer = false;
	        // Compares major then minor and stops at the first difference. Store 2.4 against
	        // installed 2.3 sets newVer, 2.3.5 against 2.3.1 does not, and equal parts leave it
	        // false.
	        for(int k=0; k<2; k++) {  
				// new Version > current Value
				if( currentVer[k] > installedVer[k] ) { 
					newVer = true;
					break;
				}
				// new Version < current Value
				else if( currentVer[k] < installedVer[k] ) {
					newVer = false;
					break;
				}
				// new Version = current Value
				else {
					newVer = false;
				}
			}

	        if(newVer) {
	        	UpdateView();
	        }
	        
	      }

	      /**
	       * Never returns null. A non-200 response or any exception gives whatever was read so
	       * far, often "". Connecting and each read give up after 10 seconds.
	       */
	      String getUrl2HtmlCode(String Url){
	      	// Lines are rejoined with "\n", since readLine drops line endings; only a 200 reply is
	      	// read.
	      	StringBuilder ret = new StringBuilder();
	        try {
	            URL url = new URL(Url);
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            if (conn != null) {
	                conn.setConnectTimeout(10000);
	                conn.setReadTimeout(10000);
	                conn.setUseCaches(false);
	                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                    BufferedReader br = new BufferedReader( new InputStreamReader(conn.getInputStream()) );
	                    for (;;) {
	                        String line = br.readLine();
	                        if (line == null) break;
	                        ret.append(line + "\n");
	                    }
	                    br.close();
	                }
	                conn.disconnect();
	            }
	        } catch (Exception ex) {
	        	Log.e("e::", "exception::"+ex);
	        }
	        return ret.toString();
	      }

	      private  void UpdateView() {
	    	  	
	    	  	AlertDialog.Builder usr_popup = new AlertDialog.Builder(MainActivity.this);
	    	    // The dialog cannot be dismissed by back or an outside tap, so one of the two
	    	    // buttons must be chosen.
	    	    usr_popup.setCancelable(false);
	    	    
	    	    usr_popup.setTitle( "app update" );
	    	    usr_popup.setMessage( "image app update!" );

	    	    usr_popup.setPositiveButton("ok", new DialogInterface.OnClickListener() {
	    	        @Override
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	// This screen closes before the store opens; "no" leaves the app running.
	    	        	finish();
	    	        	goMarket();
	    	        }
	    	    }).setNegativeButton("no", new DialogInterface.OnClickListener() {
	    	        @Override
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	return;
	    	        }
	    	    });
	    	    
	    	    usr_popup.show();
	      }

	      void goMarket() {
	  		String packageName = getPackageName();
	  		// Builds the store link from the running package name, not from the URL checkVer
	  		// fetched.
	  		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	  	}
	      
	  	/**
	  	 * Static cache of the fetched store page, kept for the life of the process and shared by
	  	 * every instance of this screen.
	  	 */
	  	public static String _chkVerData = "";

  
}
