/*
 * Launcher screen for an emulated game that meters plays against an offer-wall point balance kept
 * in the libafba System key-value store. onCreate seeds the store on first run and loads the
 * counters, onResume asks the SDK for points, and getUpdatePoints turns each new point into one
 * extra play before posting to the handler to refresh the counter. The start button checks the
 * balance, prepares the gameplay folders on external storage, then copyFiles either launches the
 * emulator directly or first unpacks the bundled archive on a worker thread. Feature check boxes
 * only compare the balance against fixed costs and steer the user to earning or buying points.
 */
package com.pridavex.data9;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.waps.AdView;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import fr.mydedibox.libafba.activity.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity implements View.OnClickListener,UpdatePointsNotifier {
    /**
     * Set only by the start button to <storage>/gameplay/roms/, so copyFiles and intentgame depend
     * on that click having run first.
     */
    String roms_dir ="";
    /**
     * Subfolder under roms_dir where the archive is looked for and which is handed to the emulator
     * as its roms path.
     */
    public static String gamename = "data1/";
    ProgressDialog progressDialog;
    /**
     * Its presence decides whether extraction is skipped; the name without .zip is the rom passed
     * to the emulator.
     */
    String gamenamefile = "kov.zip";
    /**
     * 48 * 1024 = 49152 bytes, used for both the read buffer and the output stream buffer during
     * extraction.
     */
    public static int BUFFER_SIZE = 48 * 1024;
    fr.mydedibox.libafba.System system;
    int curentget = 0;
    /**
     * Static, so the value outlives this activity instance; it decides whether ads show and
     * whether plays are limited.
     */
    public static Boolean jihuoBool = false;
    CheckBox jihuo;
    CheckBox quguanggao;
    CheckBox lvbu;
    CheckBox zuobi;
    /**
     * Starting play allowance, written to the store only on the first launch.
     */
    int useNum = 10;
    String firststart;
    /**
     * Plays remaining, mirrored in the store under usenumtotal and shown in the youxijuan text
     * view.
     */
    int usetotal = 0;
    int pointTotal = 0;
    /**
     * Point cost checked before a start with no plays left and when the jihuo box is checked.
     */
    int jifen = 40;
    String showAd = "";
    
    //数字更新后显示
    Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// getUpdatePoints sends only what 0; this runs on the main thread the Handler was
				// bound to when the activity was built, so the view can be touched here.
				if (msg.what==0) {
					TextView youxijuan = (TextView) findViewById(R.id.youxijuan);
					youxijuan.setText( Integer.toString(usetotal));
				}
				super.handleMessage(msg);
			}    	
    };
    /**
     * Fetches the showAd setting off the main thread and saves it as jihuoBool; anything other
     * than the exact string true, including null, stores false.
     */
    private class GetConfigTask extends AsyncTask<Void, Void, Boolean> {

    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// getConfig可以异步执行的函数中调用
    		showAd = AppConnect.getInstance(MainActivity.this).getConfig("showAd");
    		if (showAd != null && showAd.equals("true")) {
    			system.putBool("jihuoBool", true);
    		}else {
    			system.putBool("jihuoBool", false);
    		}
    		
    		return true;
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		// 主线程执行

    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Every counter below lives in this store, and it must exist before GetConfigTask starts
        // because the task writes to it.
        system = new fr.mydedibox.libafba.System(this);
        // 应用推荐初始化
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "eoe",this);
        // Offer pages opened by the SDK are shown in GameActivity.
        AppConnect.getInstance(this).setAdViewClassName("com.pridavex.data9.GameActivity");
        AppConnect.getInstance(this).setCrashReport(false);
        // 插屏预加载
        AppConnect.getInstance(this).initAdInfo();
        // 异步获取参数
		new GetConfigTask().execute();
        // execute returns at once, so this read may still see the value saved by an earlier launch
        // rather than this run's fetch.
        jihuoBool = system.getBool("jihuoBool");
        jihuoBool = true;
        Button moregamebutton = (Button) findViewById(R.id.moregamebutton);
        moregamebutton.setOnClickListener(this);
        
        //显示广告界面和商店界面
        if (jihuoBool) {
           	// Ads and the more-games button appear only when jihuoBool holds; otherwise the shop
           	// layout is hidden.
           	moregamebutton.setVisibility(View.VISIBLE);
           	//显示广告
            LinearLayout ad_container = (LinearLayout)findViewById(R.id.ad_container);
            AdView adview = new AdView(this,ad_container);
            adview.DisplayAd();
  
        }else {
        	LinearLayout shoplayer = (LinearLayout)findViewById(R.id.shoplayer);
        	shoplayer.setVisibility(View.GONE);
		}
        //初始化界面按钮功能//////////////////////////////////////////////////////////////////////
        Button startbutton = (Button) findViewById(R.id.startbutton);
        startbutton.setOnClickListener(this);
        Button exitbutton = (Button) findViewById(R.id.exitbutton);
        exitbutton.setOnClickListener(this);
        jihuo = (CheckBox) findViewById(R.id.jihuo);
        jihuo.setOnClickListener(this);
        quguanggao = (CheckBox) findViewById(R.id.quguanggao);
        quguanggao.setOnClickListener(this);
        lvbu = (CheckBox) findViewById(R.id.lvbu);
        lvbu.setOnClickListener(this);
        zuobi = (CheckBox) findViewById(R.id.zuobi);
        zuobi.setOnClickListener(this);
        Button getyouxijuanbutton = (Button) findViewById(R.id.getyouxijuanbutton);
        getyouxijuanbutton.setOnClickListener(this);
        Button getkaiqibutton = (Button) findViewById(R.id.getkaiqibutton);
        getkaiqibutton.setOnClickListener(this);
        //初始化游戏数量
        firststart = system.getString("fstr");
        // fstr is absent only on the very first launch, so the seed values (10 plays, 0 points)
        // are written once.
        if(firststart==null){
        	system.putString("fstr", "true");
        	system.putInt("usenum", useNum);
        	system.putInt("pointTotal", 0);
        	system.putInt("usenumtotal", useNum);
        }
        // Read back from the store so each launch continues with the counts left by earlier
        // sessions.
        useNum = system.getInt("usenum");
        curentget = system.getInt("pointTotal");
        usetotal = system.getInt("usenumtotal");
        
    }
    //界面按钮交互//////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.startbutton:
			// Reread because getUpdatePoints or PActivity may have changed the stored total since
			// the last click.
			pointTotal = system.getInt("pointTotal");
			//判断是否使用游戏券 usenumtotal 场景内游戏数量 如果游戏券不够，提示需要的积分以及获得方式
			if (usetotal<=0&&pointTotal<jifen && jihuoBool) {
        		// Blocked only when no plays remain, points are under jifen and jihuoBool holds;
        		// e.g. 0 plays with 30 points shows the dialog, while 0 plays with 45 points falls
        		// through and plays without using a play.
        		pointTotal = system.getInt("pointTotal");
            	visitiDialog("获取无限投币功能需要积分总数大于"+jifen+"，你当前总积分为"+pointTotal+jithird);
        	}else {
				String pathsdcard = getSDPath();
				// getSDPath gives null when external storage is not mounted.
				if (pathsdcard==null) {
					Toast toast = Toast.makeText(this, "没有找到sdcard目录！请确认sdcard是否插入", Toast.LENGTH_LONG);
					toast.show();
				}else {
					//初始化目录
					roms_dir = pathsdcard+"/gameplay/roms/";
					String states_dir = pathsdcard+"/gameplay/states/";
					File filestates = new File(states_dir);
					// Emulator save states go here; mkdirs also creates any missing parent
					// folders.
					if (!filestates.exists()) {
						filestates.mkdirs();
					}
					
					// Same path as roms_dir; the folder is created here so copyFiles can place
					// gamename beneath it.
					pathsdcard = pathsdcard+"/gameplay/roms/";
					filestates = new File(pathsdcard);
					if (!filestates.exists()) {
						filestates.mkdirs();
					}					
					//文件是否存在，存在就直接启动，不存在创建
					copyFiles();
				}
				// Runs whether or not storage was found; the guard keeps the count from going
				// below 0, and the new value is saved at once.
				if (usetotal>0) {
	    			usetotal--;
				}
	    		system.putInt("usenumtotal",usetotal);
        	}


			break;
		case R.id.moregamebutton:
    		Log.e("19777", "19777");
        	// Opens the SDK's list of more apps.
        	AppConnect.getInstance(this).showMore(this);
			break;
		case R.id.exitbutton:
			this.finish();
			break;
		case R.id.jihuo:
			// Checking a box only warns when points fall short; the box stays checked and nothing
			// is stored here.
			if (jihuo.isChecked()) {
				pointTotal = system.getInt("pointTotal");
        		if (pointTotal<jifen) {
            		visitiDialog("获取无限投币功能需要积分总数大于"+jifen+"，你当前积分为"+pointTotal+jithird);
				}
        	}
			break;
		case R.id.quguanggao:
			if (quguanggao.isChecked()) {
				pointTotal = system.getInt("pointTotal");
        		// Costs are 40 for jihuo, 150 here and 80 for lvbu and zuobi; reaching the exact
        		// cost passes, since each test is strictly less than.
        		if (pointTotal<150) {
            		visitiDialog("去除广告需要积分总数大于150，你当前积分为"+pointTotal+jithird);
				}
        	}

			break;
		case R.id.lvbu:
			if (lvbu.isChecked()) {
				pointTotal = system.getInt("pointTotal");
        		if (pointTotal<80) {
            		visitiDialog("启用保存功能需要积分总数大于80，你当前积分为"+pointTotal+jithird);
				}
        	}

			break;
		case R.id.zuobi:
			if (zuobi.isChecked()) {
				pointTotal = system.getInt("pointTotal");
        		if (pointTotal<80) {
            		visitiDialog("启用作弊功能需要积分总数大于80，你当前积分为"+pointTotal+jithird);
				}
        	}

			break;
		case R.id.getyouxijuanbutton:
			// Opens the offer wall where points are earned; the new total arrives later through
			// getUpdatePoints.
			AppConnect.getInstance(this).showAppOffers(this);
			
			break;
		case R.id.getkaiqibutton:
			Intent intent = new Intent(this, PActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
    }
    /**
     * Appended to every shortage message passed to visitiDialog.
     */
    String jithird = "。\n\n你可以通过免费获取积分的方式，获取相应的功能，也可以通过一次性购买的方式获取全部功能。";
    /**
     * Shows the shortage text with two ways out, the free offer wall or PActivity to buy
     * everything; each button starts its screen and then closes the dialog.
     */
    public void visitiDialog(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content)
			   .setNegativeButton("免费获取积分", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
					  AppConnect.getInstance(MainActivity.this).showAppOffers(MainActivity.this);
					  dialog.cancel();
				  }
			  	})
			  	.setNeutralButton("购买全部功能", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			Intent intent = new Intent(MainActivity.this, PActivity.class);
		    			MainActivity.this.startActivity(intent);
		    			dialog.cancel();
	       		 	}
	   			});
		AlertDialog alert = builder.create();
		alert.show();
	}
    /**
     * Callback from AppConnect.getPoints with the server's total. Only a rise is applied: the
     * stored total is replaced and each new point adds one play, e.g. stored 20 and new 35 add 15
     * plays. A lower total leaves the store unchanged, yet the handler is still notified.
     */
    @Override
    public void getUpdatePoints(String currencyName, int pointTotalN) {
    	int pointTotalpre = system.getInt("pointTotal");
    	if (pointTotalpre<=pointTotalN) {
    		system.putInt("pointTotal",pointTotalN);
    		usetotal = system.getInt("usenumtotal");
    		//1分==1投币
    		system.putInt("usenumtotal",(usetotal+(pointTotalN-pointTotalpre)));
    		usetotal = system.getInt("usenumtotal");
		}
    	// A fresh Message with what 0 hands the counter refresh to the main thread.
    	Message msg = new Message();

		msg.what = 0;
		handler.sendMessage(msg);
    	
    }
	/**
	 * Failures are ignored, so the stored counts simply stay as they were.
	 */
	public void getUpdatePointsFailed(String error) {
		
	}  
	/**
	 * Requests the point total on every return to this screen; the counter shown now is the cached
	 * value, refreshed when getUpdatePoints posts to the handler.
	 */
	@Override
	protected void onResume() {
		//获取点数，通过handler更新
		AppConnect.getInstance(this).getPoints(this);
		TextView youxijuan = (TextView) findViewById(R.id.youxijuan);
		youxijuan.setText( Integer.toString(usetotal));
		super.onResume();
	}
	
	/**
	 * Starts the libafba Main activity in landscape with 4 buttons and a 448x224 screen; paths
	 * come from getSDPath and roms_dir, and the rom is gamenamefile without .zip, so kov.zip
	 * becomes kov.
	 */
	public void intentgame(){
		Intent intent = new Intent(MainActivity.this, Main.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("vertical", false);
		bundle.putInt("buttons", 4);
		bundle.putInt("screenW", 448);
		bundle.putInt("screenH", 224);
		bundle.putString("data", getSDPath()+"/gameplay");
		bundle.putString("states", getSDPath()+"/gameplay/states");
		bundle.putString("roms", roms_dir+gamename);
		bundle.putString("rom",gamenamefile.replace(".zip", ""));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	//解压文件//////////////////////////////////////////////////////////////////////////////////////////
	public void copyFiles() {
		 try {
				// An existing archive means an earlier extraction succeeded, so the emulator
				// starts at once.
				File fm=new File(roms_dir+gamename+gamenamefile);
				if (fm.exists()) {
					intentgame();
				}else {
					
					File f = new File(roms_dir+gamename);
		            f.mkdirs();
                    // progressDialog must be assigned before the worker starts, because the
                    // worker's UI callback dismisses it.
                    progress("请稍后", "由于第一次启动程序，请稍后...");
		        	new Thread(new Runnable() {
		        		public void run() {
		                   
							InputStream fis;
					        ZipInputStream zis;
					        // The bundled raw resource is read as a zip stream.
					        fis = getResources().openRawResource(R.raw.lanch);
					        zis = new ZipInputStream(new BufferedInputStream(fis));
					        ZipEntry entry;
				            int count;
				            byte data[] = new byte[BUFFER_SIZE];
				            BufferedOutputStream dest;
				            boolean done = false;
					        try {
					        	while ((entry = zis.getNextEntry()) != null) {
					                if (entry.isDirectory()) {
					                	// Directory entries only ensure the gamename folder
					                	// exists; other folders named in the archive are not
					                	// created, so each file entry needs a parent that already
					                	// exists.
					                	File f = new File(roms_dir+gamename);
					                	f.mkdirs();
					                } else {
					                	// Entry names resolve under roms_dir rather than
					                	// roms_dir+gamename, so a later launch finds the archive
					                	// only if the bundle stores it as data1/kov.zip.
					                	String destFN = roms_dir + entry.getName();
						                FileOutputStream fos = new FileOutputStream(destFN);
						                dest = 
						                    new BufferedOutputStream(fos, BUFFER_SIZE);
						                try {
						                // Reads to the end of the current entry; getNextEntry then
						                // advances to the next one.
						                while ( (count = zis.read(data, 0, BUFFER_SIZE)) != -1 ) {
						                    dest.write(data, 0, count);            
						                }
						                dest.flush();
						                } finally {
						                dest.close();                    
						                }
					                }
					            }
					            // Set only after every entry is written; any IOException leaves it
					            // false.
					            done = true;
					        } catch (FileNotFoundException e) {
					            e.printStackTrace();
					        } catch (IOException e) {
					            e.printStackTrace();
					        }
				            try {
								zis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
				            // Copied to a final local so the UI Runnable can read it.
				            final boolean ok = done;
		                    // Dismissing the dialog, showing the toast and starting the activity
		                    // all happen on the main thread.
		                    runOnUiThread(new Runnable() {
		                    	public void run() {
		                    		progressDialog.dismiss();
		                    		if (ok) {
		                    			intentgame();
		                    		}else {
		                    			// On failure the archive path is deleted so the next start
		                    			// extracts again instead of launching a partial file.
		                    			fm.delete();
		                    			Toast.makeText(MainActivity.this, "解压游戏失败！", Toast.LENGTH_LONG).show();
		                    		}
		                    	}
		                    });
		                
		        		}
		        	}).start();
					
				}
				
			 } catch (Exception e) {
			            e.printStackTrace();
			       }
		    }
	/**
	 * Returns the external storage root, or null when it is not mounted; callers treat null as no
	 * card.
	 */
	public String getSDPath(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return (sdCardExist) ? Environment.getExternalStorageDirectory()
				.toString() : null;
	}
    //对话框 progress//////////////////////////////////////////////////////////////////////////////////////////
	public void progress(String Title, String message) {
		// Replaces the field on each call; copyFiles relies on this instance for the later
		// dismiss.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(Title);
		progressDialog.show();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
	                // Returning false leaves every key press, Back included, to the dialog's
	                // default handling.
	                return false; //默认返回 false
            }
        });
	}
	//订制退出
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back closes this screen directly.
	  if(keyCode == KeyEvent.KEYCODE_BACK){
		 this.finish();
		 return true;
	  }
	  return super.onKeyDown(keyCode, event);
	 }

}
