/*
 * Lets the user replace the site host the app talks to, under a themed action bar and themed
 * buttons. onCreate reads colour strings from the shared ".save" preferences, which MainActivity
 * fills from its start-information reply. It applies them to the title, the LinearLayout2
 * background and the change button, and keeps the layout's own look wherever a stored colour is
 * empty. onClick stores the new host under "site" and starts MainActivity, which builds its
 * request URLs from that key. Input that lacks the expected host fragment needs confirmation
 * first.
 */
package com.selnevo.cwcenter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.cwcenter.R;

public class ChangeSite extends AppCompatActivity implements View.OnClickListener {

    private EditText etNewSite;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_site);
        Intent i = getIntent();

        // Same preferences file that MainActivity writes, so the colours and the "site" value read
        // here are the ones it saved.
        prefs = getSharedPreferences(getString(R.string.packageName) + ".save", MODE_PRIVATE);

        String appTopBarColor = prefs.getString("AppTopBarColor", "");

        ActionBar actionBar = getSupportActionBar();

        String textColor = prefs.getString("AppTextColor", "");
        if(actionBar != null){
            // An empty string means no colour was ever received. Any other value goes to
            // Color.parseColor, which throws IllegalArgumentException for text that is neither a
            // '#' hex value nor one of its known colour names.
            if (appTopBarColor.length() > 0) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(appTopBarColor));
                actionBar.setBackgroundDrawable(colorDrawable);
            }

            if (textColor.length() > 0) {

                // The stored text colour, for example "#FFFFFF", is put verbatim into the font
                // tag's color attribute. API 24 and up use the overload that takes flags; older
                // releases only have the one-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                    actionBar.setTitle(Html.fromHtml("<font color=" + textColor +">" + i.getStringExtra("title") + "</font>", Html.FROM_HTML_MODE_LEGACY));
                }else{

                    actionBar.setTitle(Html.fromHtml("<font color=" + textColor +">" + i.getStringExtra("title") + "</font>"));
                }

            }else{
                actionBar.setTitle(i.getStringExtra("title"));
            }

        }else{
            // With no support action bar only the plain title is set, and the text colour is not
            // used.
            setTitle(i.getStringExtra("title"));
        }
        String disabledButtonColor = prefs.getString("AppButtonDisabledColor", "");
        String ButtonColor = prefs.getString("AppButtonColor", "");
        String ButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
        String ButtonClickedColor = prefs.getString("AppButtonClickColor", "");

        // Its background must be a StateListDrawable whose first three children are
        // GradientDrawables, or the casts below throw ClassCastException.
        LinearLayout linearLayout2 = findViewById(R.id.LinearLayout2);

        //Change the colors of the buttons
        StateListDrawable stateDrawable = (StateListDrawable)linearLayout2.getBackground();

        if (stateDrawable != null) {
            // State list children in order: disabled, clicked, enabled
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
            Drawable[] drawableItems = drawableContainerState.getChildren();
            GradientDrawable disabledButton = (GradientDrawable) drawableItems[0];
            GradientDrawable clickedButton = (GradientDrawable) drawableItems[1];
            GradientDrawable enabledButton = (GradientDrawable) drawableItems[2];

            // Each state is recoloured on its own, so a missing key leaves that state's colour as
            // the layout defines it.
            if (disabledButtonColor.length() > 0) {
                disabledButton.setColor(Color.parseColor(disabledButtonColor));
            }
            if (ButtonClickedColor.length() > 0) {
                clickedButton.setColor(Color.parseColor(ButtonClickedColor));
            }
            if (ButtonColor.length() > 0) {
                enabledButton.setColor(Color.parseColor(ButtonColor));
            }
            if (ButtonBorderColor.length() > 0) {

                // Stroke width is 1 pixel, and the same border colour goes on all three states.
                disabledButton.setStroke(1, Color.parseColor(ButtonBorderColor));
                clickedButton.setStroke(1, Color.parseColor(ButtonBorderColor));
                enabledButton.setStroke(1, Color.parseColor(ButtonBorderColor));
            }

        }

        TextView tvCurrentSite = findViewById(R.id.tvCurrentSite);
        etNewSite = findViewById(R.id.etNewSite);
        Button bChangeSite = findViewById(R.id.bChangeSite);
        bChangeSite.setOnClickListener(this);


        // Shows the host MainActivity will use: the saved "site" value, or the siteUrl resource
        // when nothing is saved.
        String savedSite = prefs.getString("site", "");
        if(savedSite.length() <= 0) {
            savedSite = getResources().getString(R.string.siteUrl);
        }
        tvCurrentSite.setText(getResources().getString(R.string.current_site) + " " + savedSite);

        if (textColor.length() > 0) {
            bChangeSite.setTextColor(Color.parseColor(textColor));
        }

        String specialButtonColor = prefs.getString("AppSpecialButtonColor", "");
        String specialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
        String specialButtonClickedColor = prefs.getString("AppSpecialButtonClickColor", "");
        //Change the colors of the buttons

        StateListDrawable specialButtonDrawable = (StateListDrawable)bChangeSite.getBackground();

        if (specialButtonDrawable != null) {
            // State list children in order: disabled, clicked, enabled
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) specialButtonDrawable.getConstantState();
            Drawable[] drawableItems = drawableContainerState.getChildren();
            GradientDrawable disabledButton = (GradientDrawable) drawableItems[0];
            GradientDrawable clickedButton = (GradientDrawable) drawableItems[1];
            GradientDrawable enabledButton = (GradientDrawable) drawableItems[2];

            // The special button shares the regular disabled colour; only its clicked, enabled and
            // border colours have keys of their own.
            if (disabledButtonColor.length() > 0) {
                disabledButton.setColor(Color.parseColor(disabledButtonColor));
            }
            if (specialButtonClickedColor.length() > 0) {
                clickedButton.setColor(Color.parseColor(specialButtonClickedColor));
            }
            if (specialButtonColor.length() > 0) {
                enabledButton.setColor(Color.parseColor(specialButtonColor));
            }
            if (specialButtonBorderColor.length() > 0) {
                disabledButton.setStroke(1, Color.parseColor(specialButtonBorderColor));
                clickedButton.setStroke(1, Color.parseColor(specialButtonBorderColor));
                enabledButton.setStroke(1, Color.parseColor(specialButtonBorderColor));
            }

        }
        // Always the fixed background colour resource, never a colour from the preferences.
        ScrollView scrollview = findViewById(R.id.ScrollView1);
        scrollview.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));


    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bChangeSite){
            // contains is a substring test, so the fragment may appear anywhere in the text. Input
            // without it, including an empty field, goes through the confirmation dialog before it
            // is saved.
            if(etNewSite.getText().toString().contains("sitehost.example") ) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("site", etNewSite.getText().toString());
                editor.apply();

                // Starting MainActivity reruns its onResume setup, which reads the new "site"
                // value and requests start information from that host.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeSite.this);

                builder.setTitle(getString(R.string.site_format));
                builder.setMessage(getString(R.string.are_you_sure));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("site", etNewSite.getText().toString());
                        editor.apply();
                        Intent intent = new Intent(ChangeSite.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                // Choosing no only closes the dialog, so both the typed text and the stored site
                // stay as they were.
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

    }

    /**
     * Back does not return to the previous screen; it starts MainActivity again, which reloads the
     * start page from the stored site.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
