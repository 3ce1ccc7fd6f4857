/*
 * Builds the rows of a country picker and acts on the country the user taps. getView fills each
 * row with the country name and dialling code and gives it a click listener that calls
 * selectCountry. When listType is 1, selectCountry stores the choice in CommonUtil's phone-code
 * fields. Otherwise it stores the choice in CommonUtil's app-country fields, writes them to shared
 * preferences and raises several refresh flags. Both paths then finish the hosting activity, so
 * the picker closes after the first tap.
 */
package com.quasario.consumer.utilities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.Country;

import java.util.List;

public class CountryArrayAdapter extends ArrayAdapter<Country> {

/**
 * Finished at the end of selectCountry, so any tap on a row closes the screen that shows this
 * list.
 */
private Activity activity;
private int totalHeight = 0;
    private Context context;
    /**
     * This is the same list passed to the superclass, so the positions used by selectCountry match
     * the positions getItem uses.
     */
    private List<Country> myList;
    private int listType = 0;   // 1 = select phone country code, otherwise select the app's country

    public CountryArrayAdapter(Activity act, Context context, int textViewResourceId, List<Country> items, int type) {
        super(context, textViewResourceId, items);
        this.activity = act;
        this.context = context;
        listType = type;
        myList = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

            Country item = getItem(position);

            ViewHolder viewHolder;
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated only when there is no recycled view to reuse; a reused view
            // already carries its ViewHolder in its tag.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.listrow_country, null);

                // set ViewHolder
                viewHolder = new ViewHolder();

                viewHolder.mTxtCountry = (TextView) convertView.findViewById(R.id.txtCountry);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is set on every call and not only when the row is inflated, because a
            // recycled view may now show a different position.
            convertView.setOnClickListener(v -> {

                    selectCountry(position);

            });

                // A country with code 44 shows as its name followed by " +44".
                viewHolder.mTxtCountry.setText(item.getCountryName() + " +" +item.getCountryCode());

            return convertView;

    }

    private void selectCountry(int position) {
        // Type 1 updates only the phone-code globals and sets REFRESHPHONECODE; nothing is
        // persisted in this branch.
        if (listType == 1) {

            CommonUtil.SELECTEDCOUNTRYCODE = "+" +myList.get(position).getCountryCode();
            CommonUtil.SELECTEDCOUNTRYNAME = myList.get(position).getCountryName();
            CommonUtil.SELECTEDCOUNTRYCODENumber = myList.get(position).getCountryCode();

            CommonUtil.REFRESHPHONECODE = true;



        } else {
            CommonUtil.COUNTRY_INDEX = myList.get(position).getCountryId();
            CommonUtil.COUNTRY_NAME = myList.get(position).getCountryName();
            CommonUtil.COUNTRY_CODE = myList.get(position).getCountryCode();
            CommonUtil.COUNTRY_SHORT_CODE = myList.get(position).getCountryShortCode();
            CommonUtil.COUNTRY_CURRENCY = myList.get(position).getCountryCurrencyCode();

            // The selected country is saved under fixed keys so it survives a restart, and it is
            // also kept in CommonUtil for the running app.
            SharedPreferences sharedPreferences = context.getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
            editor.putString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
            editor.putInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
            editor.putString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
            editor.putString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
            // apply() writes to disk asynchronously, so finishing the activity right after this
            // call does not wait for the write.
            editor.apply();

            // These flags are raised so that other screens can see the country changed and reload.
            CommonUtil.REFRESHCOUNTRY = true;
            CommonUtil.REFRESHBROWSECARDPAGE = true;
            CommonUtil.REFRESHBROWSEVOUCHERPAGE = true;


        }


        // Runs after either branch, so the globals are already set when the previous screen
        // resumes.
        activity.finish();
    }

    private class ViewHolder {
        TextView mTxtCountry;
    }
}
