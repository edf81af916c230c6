/*
 * Shows the maintenance screen. The description and the button label come from Constant as HTML
 * and are rendered with Html.fromHtml. Tapping the button opens Constant.maintenance_mode_link
 * through an ACTION_VIEW intent, so whichever app handles that Uri, such as a browser, takes over.
 */
package com.evvovik.statusaver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.common.Constant;

public class MaintenanceActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        TextView text = (TextView) findViewById(R.id.tv_maintenance);
        Button btnLink = (Button) findViewById(R.id.btn_maintenance);

        text.setText(Html.fromHtml(Constant.maintenance_mode_description));
        btnLink.setText(Html.fromHtml(Constant.maintenance_mode_link_text));

        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from Constant when the button is tapped, not when the screen is
                // created, so it uses the value current at that moment.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.maintenance_mode_link));
                startActivity(intent);
            }
        });


    }
}
