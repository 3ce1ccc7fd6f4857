package com.quasario.consumer.maintools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.adapter.CountryArrayAdapter;
import com.quasario.consumer.utilities.object.Country;

import java.util.List;

/**
 * Country picker. With extra CountryListType 1 it lists every country's phone code; otherwise the
 * countries the app serves. A tap stores the choice (CountryArrayAdapter) and closes the screen.
 */
public class CountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        int listType = getIntent().getIntExtra("CountryListType", 0);
        List<Country> countries = listType == 1 ? CommonUtil.COUNTRYLIST : CommonUtil.COUNTRYPOKETLIST;
        ListView listView = findViewById(R.id.listViewCountry);
        listView.setAdapter(new CountryArrayAdapter(this, this, R.layout.listrow_country, countries, listType));
    }
}
