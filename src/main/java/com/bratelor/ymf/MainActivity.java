/*
 * Copies videos out of the app's expansion zip into the ymf2015 folder on external storage, then
 * shows them in a full-screen menu. onCreate starts a background thread that extracts each missing
 * zip entry through createFile while a progress dialog counts up. After a complete pass, that
 * thread restarts the activity. On the UI thread, onCreate builds three PlaceholderFragment
 * sections only when the folder already holds the expected files: a splash (0), a video list (1)
 * and a one-button menu (2). The static fragment array is shared state that switcher,
 * onBackPressed and the drawer callback use to hide and show sections 1 and 2 in one container.
 */
package com.bratelor.ymf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.im360.Config;
import com.im360.util.LibraryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Hosts the sections and receives drawer callbacks. Fragments cast their activity to MainActivity
 * to call switcher and onSectionAttached, so they only work inside this activity.
 */
public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    static  {            
             LibraryUtil.loadLibs();
    }

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Sections 0, 1 and 2, assigned in onCreate only when the folder check passes. Being static, a
     * value set by an earlier instance stays until onCreate assigns it again.
     */
    static PlaceholderFragment[] fragment;
    static PlaceholderFragment[] folderfragment;
    /**
     * Static dialogs are created and touched only on the UI thread, and are always checked for
     * null and isShowing before use.
     */
    private static ProgressDialog _progressDialog;
    private static ProgressDialog _unpackDialog;
    private CharSequence mTitle;
    /**
     * Section 2's buttons, rebuilt every time that section's view is created.
     */
    private static ImageView[] nicebtn;
    /**
     * Loaded in onCreate before any fragment is added, and read by the fragments' title views.
     */
    private static Typeface fonttype;
    /**
     * update, fcount and filename are written by the unpack thread during one pass.
     */
    private boolean update = false;
    private int fcount = 0;
    /**
     * Expected entry count. It is the unpack dialog's maximum, part of the restart condition and
     * the folder-count check in onCreate.
     */
    private int filecount = 4;
    private String[] filename;

    /**
     * Returns true unconditionally, so the restart path always shows the loading dialog.
     */
    public static boolean isActivityVisible() {
        return true;
    }
    
	/**
	 * Reapplies the immersive flags each time the window regains focus, so the bars stay hidden
	 * after dialogs or other windows take focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
	     
	   if (hasFocus) {
	      getWindow().getDecorView().setSystemUiVisibility(
	                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                          | View.SYSTEM_UI_FLAG_FULLSCREEN
	                          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	         );
	   }
	
	}
		
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
		// The bar is colored and then hidden; the delayed section swap shows it again.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#95e8ef")));
        actionBar.hide();
        // Created before any fragment is added so section views can use it.
        fonttype = Typeface.createFromAsset(getAssets(), "fonts/Geneva.ttf");
		
		final View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(
		     new View.OnSystemUiVisibilityChangeListener() {
			    @Override
			    public void onSystemUiVisibilityChange(int visibility) {
			    	// A cleared FULLSCREEN bit means the system bars came back, so the flags are
			    	// set again.
			    	if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			    		decorView.setSystemUiVisibility(
			    		         View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			    		       | View.SYSTEM_UI_FLAG_FULLSCREEN
					 	       | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			    		);
				}										      
			    }				
				
		});
		
	   // Presence of v1.txt is one half of the check that decides whether the sections are built.
	   final File versionfile = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/v1.txt");
	   // Unpack any missing videos from the expansion file, then restart the activity.
	   new Thread() {
	        public void run() {
			     File imfolder = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/");	
                 // A missing folder is only created; there is nothing in it to clear.
                 if ( !imfolder.isDirectory() ) { 
		    		  imfolder.mkdirs(); 
				  } else {
		              File verfile = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/v1.txt");
		    		  // The folder exists but v1.txt does not, so every entry in it is deleted and
		    		  // all videos get extracted afresh.
		    		  if (!verfile.exists()) { 
			                  // Any failure here, including a null listing, is swallowed and
			                  // extraction still proceeds.
			                  try {  
			    			      File file = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/");                            		
		                          String[] myFiles = file.list();
			                  
			                      for (int i = 0; i < myFiles.length; i++) {
			                           File myFile = new File(file, myFiles[i]);
			                           myFile.delete();
			                      } 			
				
				              } catch (Exception e) { }  
                      }				

				 }						
                
				 try {
                           // Opens the main expansion file version 1 with patch version 0; only
                           // entry names are taken here.
                           ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(MainActivity.this, 1, 0);
                           ZipResourceFile.ZipEntryRO[] zip = expansionFile.getAllEntries();
                           int zipfilecount = zip.length;
                           // If the zip can't be read, filename is empty, the loop does nothing
                           // and no restart happens.
                           filename = new String[zipfilecount];						   
                           for (int i = 0; i < zipfilecount; i++) {
                                    filename[i]=zip[i].mFileName;
                           }						   
				 	} catch (Exception e) { filename = new String[0]; } 
				
				 // Reset at the start of each pass so the restart condition reflects only this
				 // run.
				 fcount = 0; update = false;
				 boolean failed = false;
				
                 for ( final String file : filename ) {
                        final File videoname = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/" + file);
				        // Files already on disk are skipped but still counted by fcount.
				        if ( !videoname.exists() ) {
  				             // Only the first missing file schedules the dialog, and the null
  				             // check on the UI thread keeps a second one from being created.
  				             if (!update) {
                    	        runOnUiThread(new Runnable() { public void run() {
				                    if (_unpackDialog == null) { unpackProgress(); } }
							    });
		                     }
				             update = true;
				    	     // 1-based position among all entries, not among missing ones: if only
				    	     // the third entry is missing, the bar shows 3 of 4.
				    	     final int vposition = fcount+1;
				             try {										
                               // Posted to the UI thread, so the message may appear after
                               // extraction of this file has already begun.
                               runOnUiThread(new Runnable() { public void run() {
							         if (_unpackDialog != null && _unpackDialog.isShowing()) {
		              				     _unpackDialog.setMessage("Unpacking Video File \""+file+"\" To \""+Environment.getExternalStorageDirectory().getPath()+"/ymf2015/\", Please Be Patient...");
								         _unpackDialog.setProgress(vposition);	
							         }							    
							   }});							
				               // Blocks this background thread until the whole entry is written.
				               createFile(file);
					         } catch (Exception e) { failed = true; videoname.delete(); }						     
				        }				   				  
						fcount ++;
				 }
				
				// The restart runs only when this pass extracted at least one file, none failed, and
				// the loop visited exactly filecount (4) entries. fcount counts every entry,
				// extracted or not. A failed entry is deleted so that the next start extracts it
				// again. If nothing was missing, this thread ends without touching the UI.
				if (update && !failed && fcount == filecount) { runOnUiThread(new Runnable() { public void run() {
	                      
	                // The unpack dialog is closed before the loading dialog is opened.
	                if ( _unpackDialog != null && _unpackDialog.isShowing()) {  
			            _unpackDialog.dismiss();
			        }
					
				    if (isActivityVisible()) { startProgress(); }						
						
					if (_progressDialog != null && _progressDialog.isShowing()) { 
					    _progressDialog.setMessage("All Set! Restarting & Thank You For Your Patience!");						  					
					}						
					
				   // Created inside a runnable on the UI thread, so it posts to the main looper.
				   Handler handler = new Handler();
                   // After 3000 ms, closes the loading dialog and replaces this activity with a
                   // fresh one, which runs the folder check again with all files present.
                   handler.postDelayed(new Runnable() {							       
                   @Override
                   public void run() {
				        if ( _progressDialog != null && _progressDialog.isShowing()) {  
						    _progressDialog.dismiss();
				        }
					   					      
				        // finish comes before startActivity so the old instance is not left under
				        // the new one.
				        finish();					   					   
                        Config.saveDefaultOrientation(MainActivity.this.getWindow());							
                        Intent intentMain = new Intent();
                        intentMain.setClass(MainActivity.this.getApplicationContext(), MainActivity.class);
                        MainActivity.this.startActivity(intentMain);
                   }		   
				   }, 3000);              																	
									
				}});   				

				}
				
        	 }
		
		}.start();  	
		
	    final File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/");
        // Counts every entry except .png thumbnails; listFiles returns null if the folder can't be
        // read, which the condition below handles.
        final File[] fileList = folder.listFiles( new FilenameFilter() { @Override public boolean accept(final File dir, final String name) {
                        return !name.toLowerCase().endsWith(".png");
				}
			}
		);
				
		// Fragments are built only once v1.txt exists and the folder holds exactly filecount
		// entries. The filter leaves out the .png thumbnails, so v1.txt and the videos are
		// counted. Otherwise the screen stays empty until the unpack thread restarts the activity.
		if (fileList != null && versionfile.exists() && fileList.length == filecount) {
		
		   fragment = new PlaceholderFragment[3];
		   // Section numbers 0, 1 and 2 map to splash, video list and menu.
		   for (int i=0;i<3;i++) { fragment[i] = PlaceholderFragment.newInstance(i); }

		   FragmentTransaction initialTransaction = getSupportFragmentManager().beginTransaction();
	       // The splash goes in first. The commit is asynchronous and runs after setContentView
	       // below has created R.id.container.
	       initialTransaction.add(R.id.container, fragment[0]);
           initialTransaction.commit();
				   
		   Handler handler = new Handler();
           // After 2000 ms the splash is swapped for the two real sections.
           handler.postDelayed(new Runnable() {
			      
		       public void run() {
                           FragmentTransaction delayedTransaction = getSupportFragmentManager().beginTransaction();

			               // Removes the splash only if it was actually added, since the activity
			               // may have changed the container meanwhile.
			               if (fragment[0] != null && fragment[0].isAdded()) {
			                   delayedTransaction.remove(fragment[0]);
				           } 
                           // Sections 1 and 2 are both added; section 1 is hidden, so the menu
                           // (section 2) is what appears first.
                           for (int i=1;i<3;i++) { 
						        delayedTransaction.add(R.id.container, fragment[i]); 
								if (i!=2){ delayedTransaction.hide(fragment[i]); } 
						   }  
						                  
                           delayedTransaction.commit();
		                   // The bar stays hidden during the splash and appears with the menu.
		                   actionBar.show();
                           mTitle = getString(R.string.title_section1);
                           getSupportActionBar().setTitle(mTitle);								
		           }},2000);		
                     
		}

        // Comes after the commits, which only execute later on the main thread, once the container
        // exists.
        setContentView(R.layout.activity_main);									

    }

    @Override
    public void onBackPressed() {
        // A new transaction is begun on every press but committed only when section 1 is visible.
        FragmentTransaction backTransaction = getSupportFragmentManager().beginTransaction();

        // The two checks are independent: if section 2 is visible the activity finishes; if
        // section 1 is visible, back returns to section 2. Before the sections are built, back
        // does nothing.
        if (fragment != null && fragment[2] != null && fragment[2].isVisible()) {
            // finish does not return, but the second check then finds section 1 hidden and does
            // nothing.
            finish();
        }
        if (fragment != null && fragment[1] != null && fragment[1].isVisible()) {
            backTransaction.hide(fragment[1]);
            backTransaction.show(fragment[2]);
			backTransaction.commit();
            mTitle = getString(R.string.title_section1);		
            getSupportActionBar().setTitle(mTitle);
        }		
    }	 
	
	/**
	 * Copies one zip entry to a file with the same name under ymf2015, overwriting any existing
	 * file. I/O failures go to the caller, which deletes the partial file.
	 */
	public void createFile(final String outputFile) throws IOException {
        ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, 1, 0);
        // try-with-resources closes both streams, even when reading or writing fails.
        try (InputStream inputStream = expansionFile.getInputStream(outputFile);
             OutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/" + outputFile)) {
        byte[] largeBuffer = new byte[1024 * 4];
        
		int bytesRead;
        int totalBytes = 0;

        // Reads 4096-byte chunks until read returns no more data.
        while ((bytesRead = inputStream.read(largeBuffer)) > 0) {
              // A full chunk is written as is; a short one is copied to an exact-size array. For
              // 10000 bytes: 4096, 4096, then 1808 bytes via the copy.
              if (largeBuffer.length == bytesRead) {
                  outputStream.write(largeBuffer);
              } else {
                        byte[] shortBuffer = new byte[bytesRead];
                        
	                     System.arraycopy(largeBuffer, 0, shortBuffer, 0, bytesRead);
                         outputStream.write(shortBuffer);
              }
              totalBytes += bytesRead;
        }
		outputStream.flush();
        }
    }

    /**
     * Must run on the UI thread; the unpack thread reaches it only through runOnUiThread.
     */
    private void unpackProgress() {
        _unpackDialog = new ProgressDialog(this);
            _unpackDialog.setTitle("Unpacking Videos ...");
            _unpackDialog.setMessage("Unpacking in progress ...");
            _unpackDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _unpackDialog.setProgress(0);
            // The maximum is filecount, matching the 1-based positions set by the unpack loop.
            _unpackDialog.setMax(filecount);
            // Touch can't cancel it. Back dismisses it, and later progress updates then skip it
            // because isShowing is false.
            _unpackDialog.setCancelable(false);
            _unpackDialog.show();
    	    _unpackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                   KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) { _unpackDialog.dismiss(); }
                                    // Returning true consumes every key, not only Back.
                                    return true;
                   }
            });     
    }
	
	   private void startProgress() {
           // An indeterminate spinner with no title; the cancel listener does nothing.
           _progressDialog = ProgressDialog.show(this, "", "Loading...", true, false,
              new DialogInterface.OnCancelListener() {
                  @Override public void onCancel(DialogInterface dialog) { }
              });
              _progressDialog.setCancelable(false);
    	      _progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                  public boolean onKey(DialogInterface dialog, int keyCode,
                     KeyEvent event) {
                                      if (keyCode == KeyEvent.KEYCODE_BACK) { _progressDialog.dismiss(); }
                                      return true;
                     }
              });             		  		
		
	   }

    /**
     * Called by the drawer fragment.
     */
    @Override
    public void onNavigationDrawerItemSelected(final int position) {

        // Position -1 replaces the container with the splash fragment (section -1 + 1 = 0). Every
        // other position shows the video list, once the sections are built.
        if (position == -1) {
        
            final FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                    .commit();
        }		
        // Without built sections there is nothing to switch to.
        if (position != -1 && fragment != null) { 
		    switcher(); 
		}
    }
	
	
    /**
     * Called from each fragment's onAttach; every section number sets the same section-1 title.
     */
    public void onSectionAttached(final int number) {
        if (number == 1 ) {
            mTitle = getString(R.string.title_section1);	
        } else if (number == 2) {
                  mTitle = getString(R.string.title_section1);
        } else {
                    mTitle = getString(R.string.title_section1);
        }
    }
	
    /**
     * Shows the video list in place of the menu. It expects the fragment array to be built.
     */
    public void switcher() {	
		
        FragmentTransaction switchTransaction = getSupportFragmentManager().beginTransaction();			

        switchTransaction.hide(fragment[2]);
        switchTransaction.show(fragment[1]);			     
        switchTransaction.commit();							
        getSupportActionBar().setTitle(mTitle);

    }
	
    /**
     * Uses standard navigation with the title last stored in mTitle.
     */
    public void restoreActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * One fragment class serves every section; the section number in its arguments decides what
     * onCreateView builds.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
		
        /**
         * Storing the number in arguments lets the framework recreate the fragment with the same
         * section.
         */
        public static PlaceholderFragment newInstance(final int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();

            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * A public no-argument constructor lets the framework recreate the fragment.
         */
        public PlaceholderFragment() { }
        
        /**
         * The menu button opens the video list through the host activity.
         */
        private View.OnClickListener nicebtnOnClickListener= new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).switcher();				
                
            }        	
        };		
        
        private View.OnClickListener mymediabtnOnClickListener= new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// The tag holds the bare file name set when the list was built.
            	final String str = (String) v.getTag();
                Config.saveDefaultOrientation(getActivity().getWindow());							
                Intent intentVideo = new Intent();
                intentVideo.setClass(getActivity(), PlayerActivity.class);
                intentVideo.putExtra("mediaFile", Environment.getExternalStorageDirectory().getPath() + "/ymf2015/" + str);									                                    
                // For a name like "Show-C1.mp4", dropping 7 characters gives "Show", and
                // "Show-C2.mp4" is passed as cam2 if it exists.
                if (str.endsWith("-C1.mp4")) {
                	final File camfile2 = new File(Environment.getExternalStorageDirectory().toString()+"/ymf2015/" + str.substring(0,str.length() - 7) + "-C2.mp4");
	                if ( camfile2.exists() ) { intentVideo.putExtra("cam2", Environment.getExternalStorageDirectory().getPath() + "/ymf2015/" + str.substring(0,str.length() - 7) + "-C2.mp4"); }
                }					  
                startActivity(intentVideo);
                
            }        	
        };
        	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
            final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

		    final LinearLayout hiLayout = (LinearLayout) rootView.findViewById(R.id.main);
		    hiLayout.setGravity(Gravity.CENTER);
			int i = 0;
			
			final float scale = getResources().getDisplayMetrics().density;		    
            final Rect windowRect = new Rect();
            container.getWindowVisibleDisplayFrame(windowRect);						    
	        // Width is 90% of the visible frame. Height is 170 dp in pixels, rounded: at density
	        // 2.0, 170 * 2 + 0.5 = 340.5, so 340 px.
	        final LinearLayout.LayoutParams btnparm = new LinearLayout.LayoutParams( (int)((windowRect.right-windowRect.left)*0.90f), (int) (170 * scale + 0.5f));
            final RelativeLayout.LayoutParams downparm = new RelativeLayout.LayoutParams((int)((windowRect.right-windowRect.left)*0.75f), (int) (170 * scale + 0.5f));
            downparm.addRule(RelativeLayout.CENTER_IN_PARENT);	
		    final RelativeLayout.LayoutParams downproparm = new RelativeLayout.LayoutParams((int)((windowRect.right-windowRect.left)*0.75f), (int) (170 * scale + 0.5f));
            downproparm.addRule(RelativeLayout.ALIGN_LEFT);	
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);	
		    // Title rows are 20 dp tall with a 10 dp gap below.
		    final LinearLayout.LayoutParams titleparm = new LinearLayout.LayoutParams( (int)((windowRect.right-windowRect.left)*0.90f), (int) (20 * scale + 0.5f));
			titleparm.setMargins(0, 0, 0,(int) (10 * scale + 0.5f));
            final RelativeLayout.LayoutParams downpercentparm = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);				
	        downpercentparm.addRule(RelativeLayout.CENTER_IN_PARENT);	
			
			// Sections 1 and 2 build lists; any other number builds the splash.
			final int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			
			if (sectionNumber==1) {
				
               final File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/ymf2015/");
               final File[] fileList = folder.listFiles( new FilenameFilter() { @Override public boolean accept(final File dir, final String name) {
                        return name.toLowerCase().endsWith(".mp4");
				    }
			    }
		       );
               // Sorted newest first: the comparator returns -1 when o1 was modified later.
               if (fileList != null && fileList.length != 0) Arrays.sort(fileList, new Comparator<File>() {
	               @Override
	               public int compare(final File o1, final File o2) {
                         return o1.lastModified() > o2.lastModified() ? -1 : o1.lastModified() < o2.lastModified() ? 1 : 0;
	               }
               } );  
								
               // Arrays are indexed by position in fileList, so slots for skipped -C2 files stay
               // null.
               final RelativeLayout[] itemLayouts = new RelativeLayout[fileList.length+1];
               final ImageView[] playButtons = new ImageView[fileList.length+1];
               final ImageView[] thumbButtons = new ImageView[fileList.length+1];
               final TextView[] titleViews = new TextView[fileList.length+1];
			   
               for (i = 0; i < fileList.length; i++) {
				    // -C2 files get no item of their own; they are reached through their -C1
				    // partner.
				    if (!fileList[i].getName().endsWith("-C2.mp4")) {
			            itemLayouts[i] = new RelativeLayout(getActivity());
					    itemLayouts[i].setBackgroundColor(Color.parseColor("#EFEFEF"));
				        thumbButtons[i] = new ImageView(getActivity());
				        thumbButtons[i].setOnClickListener(mymediabtnOnClickListener);	   
				        Bitmap myBitmap = null;
				        try {
					        // Dropping ".mp4" gives the thumbnail name, e.g. "Show-C1.mp4" becomes
					        // "Show-C1.png".
					        final File thumb = new File(Environment.getExternalStorageDirectory().getPath() + "/ymf2015/" + fileList[i].getName().substring(0,fileList[i].getName().length()-4) + ".png");
					        // A missing or zero-length thumbnail is regenerated from the video.
					        if (!thumb.exists() || thumb.length() == 0) {					
				                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				                try {
                                retriever.setDataSource(Environment.getExternalStorageDirectory().getPath() + "/ymf2015/" + fileList[i].getName());
		                        // 3000000 microseconds is the 3-second mark; the nearest sync
		                        // frame is taken.
		                        myBitmap = retriever.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				                } finally { retriever.release(); }
     				            // Saved as PNG so later views decode the file instead of reading
     				            // the video again.
     				            try (FileOutputStream fout = new FileOutputStream(thumb)) {
					            myBitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
						        fout.flush();
							    }
						    } else {
					            BitmapFactory.Options options = new BitmapFactory.Options();
		                            options.inSampleSize=3;
					            // Cached thumbnails are decoded subsampled, which uses less memory
					            // than the full-size frame.
					            myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/ymf2015/" + fileList[i].getName().substring(0,fileList[i].getName().length()-4) + ".png", options);						
						    }					
				        } catch (Exception ex) { Log.i("MyDebugCode", "MediaMetadataRetriever got exception:"+ex); }

				        thumbButtons[i].setImageBitmap(myBitmap);
                        itemLayouts[i].setLayoutParams(btnparm);	
                        itemLayouts[i].setPadding( (int) (5 * scale + 0.5f),  (int) (5 * scale + 0.5f),  (int) (5 * scale + 0.5f),  (int) (5 * scale + 0.5f));
                        // The click listener reads this name to build the video path.
                        thumbButtons[i].setTag(fileList[i].getName());
                        thumbButtons[i].setLayoutParams(lp);
						
                        // Added after the thumbnail with the same centered, full-size params, so
                        // the play icon is drawn on top.
                        playButtons[i] = new ImageView(getActivity());
                        playButtons[i].setImageResource(R.drawable.play);
                        playButtons[i].setLayoutParams(lp);	    

                        itemLayouts[i].addView(thumbButtons[i]);   
						itemLayouts[i].addView(playButtons[i]);							
                        hiLayout.addView(itemLayouts[i]);
						
		                titleViews[i] = new TextView(getActivity());
		                titleViews[i].setTypeface(fonttype);
					    titleViews[i].setLayoutParams(titleparm);
						// The title drops ".mp4" (4 characters) or "-C1.mp4" (7), so "Show-C1.mp4"
						// reads "Show".
						if (!fileList[i].getName().endsWith("-C1.mp4")) {
						    titleViews[i].setText(fileList[i].getName().substring(0,fileList[i].getName().length()-4));
						} else {
					        titleViews[i].setText(fileList[i].getName().substring(0,fileList[i].getName().length()-7));
					    }
		                titleViews[i].setIncludeFontPadding(false);
					    titleViews[i].setPadding((int)(15 * scale + 0.5f),0,0,0);
						titleViews[i].setGravity(Gravity.TOP);
					    titleViews[i].setBackgroundColor(Color.parseColor("#EFEFEF"));
	                    hiLayout.addView(titleViews[i]);				
					}					 
                }				
				
				
			} else if (sectionNumber==2) {
				// The menu holds a single button.
				final int nicebtncount = 1;
			    nicebtn = new ImageView[nicebtncount];
				
			    final RelativeLayout[] itemLayouts = new RelativeLayout[nicebtncount];
                final TextView[] titleViews = new TextView[nicebtncount];
				
                for (i = 0; i < nicebtncount; i++) {
			         itemLayouts[i] = new RelativeLayout(getActivity());
					 itemLayouts[i].setBackgroundColor(Color.parseColor("#EFEFEF"));
				         
				     nicebtn[i] = new ImageView(getActivity());
				     nicebtn[i].setOnClickListener(nicebtnOnClickListener);
                     itemLayouts[i].setLayoutParams(btnparm);	
                     itemLayouts[i].setPadding( (int) (5 * scale + 0.5f),  (int) (5 * scale + 0.5f),  (int) (5 * scale + 0.5f),  (int) (5 * scale + 0.5f));
                     nicebtn[i].setTag(String.valueOf(i));
                     nicebtn[i].setLayoutParams(lp);
                     nicebtn[i].setImageResource(R.drawable.music);
                     itemLayouts[i].addView(nicebtn[i]);							
                     hiLayout.addView(itemLayouts[i]);
										
		             titleViews[i] = new TextView(getActivity());
		             titleViews[i].setTypeface(fonttype);
					 titleViews[i].setLayoutParams(titleparm);
					 titleViews[i].setText("YMF Highlights");
					 titleViews[i].setIncludeFontPadding(false);
					 titleViews[i].setPadding((int)(15 * scale + 0.5f),0,0,0);
					 titleViews[i].setGravity(Gravity.TOP);
					 titleViews[i].setBackgroundColor(Color.parseColor("#EFEFEF"));
	                 hiLayout.addView(titleViews[i]);
				 }
					
			             					 
		} else {

			         // The splash uses the fragment's RelativeLayout rather than the list layout.
			         final RelativeLayout splashLayout = (RelativeLayout) rootView.findViewById(R.id.fragmain);
		             splashLayout.setGravity(Gravity.CENTER);
					 final RelativeLayout.LayoutParams layoutlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					 final RelativeLayout.LayoutParams splashlp = new RelativeLayout.LayoutParams((int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
					 splashlp.addRule(RelativeLayout.CENTER_IN_PARENT);
					 splashLayout.setLayoutParams(layoutlp);
				
			         final ImageView splashbg = new ImageView(getActivity());
					 splashbg.setImageResource(R.drawable.splash);	
			         // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
			         splashbg.setScaleType(ImageView.ScaleType.FIT_XY);	
                     splashLayout.addView(splashbg);	
					 			
	    }
				
			// The footer is added only for list sections; the splash (0) gets none.
			if (sectionNumber > 0 && sectionNumber < 4) {
				
	             final TextView copyright = new TextView(getActivity());
		         copyright.setText("\u00a9 All Rights Reserved by EXAMPLE STUDIOS.");
				 copyright.setPadding((int)(15 * scale + 0.5f),(int)(5 * scale + 0.5f),0,0);
		         copyright.setGravity(Gravity.CENTER_HORIZONTAL);
					 copyright.setBackgroundColor(Color.parseColor("#FFFFFF"));					 
	             hiLayout.addView(copyright);
				
			}
			
            return rootView;
        }

        /**
         * Reports the section number to the host, which sets mTitle before the view is built.
         */
        @Override
        public void onAttach(final Activity activity) {
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
}
