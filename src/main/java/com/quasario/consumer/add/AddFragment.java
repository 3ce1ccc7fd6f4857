/*
 * A screen fragment that offers three ways to add: scanning a QR code, showing the user's own QR
 * code, or searching by keyword; it also shows a country label and an information dialog. Scanning
 * is gated by the camera permission, where checkCameraPermission either opens the scanner, asks
 * for the permission, or explains first, and onRequestPermissionsResult finishes that flow. Child
 * screens report back through onActivityResult, keyed by request code. A scan result carrying
 * "extract_data" opens the merchant screen with that URL. OK results from search, merchant and
 * my-QR-code screens go to the host activity's AddFragmentListener, which is null-checked because
 * it is set only when the host implements it.
 */
package com.quasario.consumer.add;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.add.merchant.MerchantActivity;
import com.quasario.consumer.add.scan.ScanActivity;
import com.quasario.consumer.add.search.SearchActivity;

import timber.log.Timber;

public class AddFragment extends Fragment {

    /**
     * The request codes are distinct, so onActivityResult can tell the scanner, my-QR-code, search
     * and merchant screens apart; REQUEST_CAMERA_PERMISSION tags the permission request instead.
     */
    private static final int REQUEST_QR_CODE = 999;
    private static final int REQUEST_CODE_MY_ID = 456;
    private static final int REQUEST_CODE_SEARCH = 900;
    private static final int REQUEST_CODE_MERCHANT = 901;
    private static final int REQUEST_CAMERA_PERMISSION = 888;
    private AddFragmentListener addFragmentListener;
    /**
     * Kept as a field because the snackbars in the permission flow are anchored to this view.
     */
    private View flScan;
    /**
     * Extra key under which gotoMerchant passes the scanned URL to MerchantActivity.
     */
    public static final String URL_MERCHANT = "url_merchant";

    public interface AddFragmentListener {
        void onSuccessQuasarioIt();

        void onSuccessPns();
    }

    public static AddFragment newInstance() {
        return new AddFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave the listener null, and onActivityResult
        // then reports nothing.
        if (context instanceof AddFragmentListener) {
            addFragmentListener = (AddFragmentListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add, container, false);

        TextView tvExistingMember = (TextView) view.findViewById(R.id.tv_existing_member);
        TextView tvCountry = (TextView) view.findViewById(R.id.tv_country);
        flScan = view.findViewById(R.id.fl_scan);
        View flMyQrCode = view.findViewById(R.id.fl_my_qr_code);
        SearchView searchView = (SearchView) view.findViewById(R.id.search_view);
        // Stops the search view from being focusable, so it does not take focus when the screen
        // opens.
        searchView.setFocusable(false);

        // search_plate and search_src_text are views inside the SearchView, looked up by id to
        // drop the plate background and restyle the text field.
        View plate = searchView.findViewById(R.id.search_plate);
        plate.setBackground(null);

        TextView searchEditText = (TextView) searchView.findViewById(R.id.search_src_text);
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_m));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorPrimary));

        setCountry(tvCountry);

        flScan.setOnClickListener(view1 -> checkCameraPermission());

        flMyQrCode.setOnClickListener(view1 -> gotoMyQrCode());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Timber.d("query text: %s", query);
                // After the keyword is handed to the search screen, the box is emptied without
                // resubmitting (false) and focus is dropped; returning true marks the submit as
                // handled.
                gotoSearch(query);
                searchView.setQuery("", false);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling.
                return false;
            }
        });

        tvExistingMember.setOnClickListener(view1 -> showAlertWithOk(getString(R.string.add_existing_member)));

        return view;
    }

    private void setCountry(TextView textView) {
        textView.setText(CommonUtil.COUNTRY_NAME);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for the camera request opens the scanner. For any other outcome, a rationale
        // snackbar with an OK action asks again when the system says to explain, and otherwise a
        // long snackbar says the camera is needed.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoScan();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            Snackbar.make(flScan, R.string.add_camera_permission, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.text_ok, v -> {
                        requestPermissions(new String[]{
                                Manifest.permission.CAMERA
                        }, REQUEST_CAMERA_PERMISSION);
                    })
                    .show();
        } else {
            Snackbar.make(flScan, getString(R.string.add_camera_needed), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result is used only with RESULT_OK, non-null data and the "extract_data" extra,
        // whose value is taken as the merchant URL.
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("extract_data")) {
            String url = data.getStringExtra("extract_data");
            Timber.d("Qr Url: %s", url);
            gotoMerchant(url);
        }

        // Search and merchant results both report onSuccessQuasarioIt, while my-QR-code reports
        // onSuccessPns.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && addFragmentListener != null) {
            addFragmentListener.onSuccessQuasarioIt();
        }

        if (requestCode == REQUEST_CODE_MERCHANT && resultCode == Activity.RESULT_OK && addFragmentListener != null) {
            addFragmentListener.onSuccessQuasarioIt();
        }

        if (requestCode == REQUEST_CODE_MY_ID && resultCode == Activity.RESULT_OK && addFragmentListener != null) {
            addFragmentListener.onSuccessPns();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer calls into an activity it has been detached from.
        addFragmentListener = null;
    }

    private void checkCameraPermission() {
        // Three paths: already granted opens the scanner; not granted with a rationale due shows
        // the snackbar, whose OK asks; otherwise it asks directly.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                Snackbar.make(flScan, R.string.add_camera_permission, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.text_ok, v -> {
                            requestPermissions(new String[]{
                                    Manifest.permission.CAMERA
                            }, REQUEST_CAMERA_PERMISSION);
                        })
                        .show();
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            gotoScan();
        }
    }

    private void gotoSearch(String keyword) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // The typed query reaches SearchActivity under "extra_key_word".
        intent.putExtra("extra_key_word", keyword);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    private void gotoScan() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }

    private void gotoMyQrCode() {
        Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MY_ID);
    }

    private void gotoMerchant(String url) {
        Intent intent = new Intent(getActivity(), MerchantActivity.class);
        intent.putExtra(URL_MERCHANT, url);
        startActivityForResult(intent, REQUEST_CODE_MERCHANT);
    }

    /**
     * Plain dialog with one OK button that only closes it.
     */
    private void showAlertWithOk(String message) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
