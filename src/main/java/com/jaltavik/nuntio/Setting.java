/*
 * Settings screen that shows three on/off options and stores each one as a 1 or 0 int in the
 * private SharedPreferences file "Setting", under the KEY constants. Other rows open the store
 * page, the publisher's store search, a share chooser, social pages and an info dialog. onCreate
 * reads each saved value (default 1, so an unset option shows as checked) into its checkbox before
 * attaching the change listeners, so restoring the state writes nothing back. Each later toggle is
 * written at once through SaveData.
 */
package com.jaltavik.nuntio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Setting extends AppCompatActivity {

    LinearLayout  LinearLayoutRate, LinearLayoutMore, LinearLayoutShare, LinearLayoutNuntioPro;
    ImageView ImageViewFacebook, ImageViewTwitter;
    private Context context;
    private Toolbar toolbar;
    private static final String APP_TITLE = "Nuntio ";
    /**
     * Package name, used in the store link and as the share subject.
     */
    private static final String APP_PNAME = "com.jaltavik.nuntio";// Package Name
    private static final String DEV_TITLE = "ExamplePublisher";
    //Settings
    CheckBox CheckBoxRemoveCache, CheckBoxLoadImage, CheckBoxStayAwake;

    /**
     * Preference keys; they are package-visible, so other classes in the package can read the same
     * values.
     */
    static final String KEYREMOVECACHE = "Setting_removeCache";
    static final String KEYLOADIMAGE = "Setting_LoadImage";
    static final String KEYSTAYAWAKE = "Setting_StayAwake";

    /**
     * Defaults used when a key is absent; 1 means checked, so on first launch every box is
     * checked.
     */
    static final int DEFAULT_CACHE = 1;
    static final int DEFAULT_LOADIMAGE = 1;
    static final int DEFAULT_STAYAWAKE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        LinearLayoutNuntioPro = (LinearLayout) findViewById(R.id.LinearLayoutNuntioPro);
        LinearLayoutRate = (LinearLayout) findViewById(R.id.LinearLayoutRate);
        LinearLayoutMore = (LinearLayout) findViewById(R.id.LinearLayoutMore);
        LinearLayoutShare = (LinearLayout) findViewById(R.id.LinearLayoutShare);


        LinearLayoutNuntioPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        LinearLayoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                Log.e("message", "Rate now !");
            }
        });
        LinearLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Searches the store for the publisher named by DEV_TITLE.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEV_TITLE)));

            }
        });

        LinearLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Plain-text share whose subject is the package name and whose body is the share
                // string, a space and the app link, sent through a chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, APP_PNAME);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.setting_share_body) + " " + "https://app.example/share");
                startActivity(Intent.createChooser(sharingIntent, "Share Via "));


            }
        });


        ImageViewFacebook = (ImageView) findViewById(R.id.ImageViewFacebook);
        ImageViewTwitter = (ImageView) findViewById(R.id.ImageViewTwitter);
        CheckBoxRemoveCache = (CheckBox) findViewById(R.id.CheckBoxRemoveCache);
        CheckBoxLoadImage = (CheckBox) findViewById(R.id.CheckBoxLoadImage);
        CheckBoxStayAwake = (CheckBox) findViewById(R.id.CheckBoxStayAwake);


        ImageViewFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/ExampleApp")));
            }
        });
        ImageViewTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleApp")));
            }
        });


        // On a fresh install there is no KEYREMOVECACHE entry, so GetSavedData returns
        // DEFAULT_CACHE (1) and the box starts checked.
        if ((GetSavedData(KEYREMOVECACHE, DEFAULT_CACHE)) == 1) {
            CheckBoxRemoveCache.setChecked(true);
        } else {
            CheckBoxRemoveCache.setChecked(false);
        }

        if ((GetSavedData(KEYLOADIMAGE, DEFAULT_LOADIMAGE)) == 1) {
            CheckBoxLoadImage.setChecked(true);
        } else {
            CheckBoxLoadImage.setChecked(false);
        }

        if ((GetSavedData(KEYSTAYAWAKE, DEFAULT_STAYAWAKE)) == 1) {
            CheckBoxStayAwake.setChecked(true);
        } else {
            CheckBoxStayAwake.setChecked(false);
        }


        // Listeners are attached only after the restore above, so those setChecked calls trigger
        // no writes; from here on each toggle saves 1 when checked and 0 when unchecked.
        CheckBoxRemoveCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    SaveData(KEYREMOVECACHE, 1);

                } else {

                    SaveData(KEYREMOVECACHE, 0);

                }
            }
        });

        CheckBoxLoadImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    SaveData(KEYLOADIMAGE, 1);

                } else {

                    SaveData(KEYLOADIMAGE, 0);

                }
            }
        });

        CheckBoxStayAwake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    SaveData(KEYSTAYAWAKE, 1);

                } else {

                    SaveData(KEYSTAYAWAKE, 0);

                }
            }
        });

        // A view keeps only one click listener, so this dialog replaces the empty listener set
        // earlier and is what the Pro row does.
        LinearLayoutNuntioPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Informational dialog whose single button only dismisses it.
                new AlertDialog.Builder(context)
                    .setTitle("Nuntio Pro")
                    .setMessage(getResources().getString(R.string.nuntio_pro_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })

                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            }
        });
    }

    //SAVE SOME DATA
    private void SaveData(String key, int data) {
        // commit writes to storage before returning, here on the UI thread.
        SharedPreferences mPrefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(key, data);
        editor.commit();
    }

    //GET SAVED DATA
    private int GetSavedData(String key, int defaultValue) {
        // Returns defaultValue when the key was never saved, and logs the value with the key as
        // the tag.
        SharedPreferences mPrefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int gotten = mPrefs.getInt(key, defaultValue);
        Log.i(key, "" + gotten);
        return gotten;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
