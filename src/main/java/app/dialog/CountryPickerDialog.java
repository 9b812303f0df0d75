/*
 * Lets the user pick a country from a wheel filled with a list fetched from the server and hands
 * the choice back to the hosting activity as a result. Fetching starts in initViews rather than
 * loadData: showCountryWheel calls loadCountries, which stores the parsed countries and a parallel
 * array of their names, and on success posts the wheel setup onto the root view. The OK button
 * maps the wheel's current index into the countries list, sets result code 4099 with that Country
 * under start_act_data, and closes.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortaren.chat.R;
import com.tortaren.chat.widget.picker.PickerItem;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.chat.api.ResponseParser;
import app.chat.api.model.Country;
import app.picker.data.ArrayWheelDataSource;
import app.picker.data.KexListener;
import app.ui.BaseFragment;

import java.util.ArrayList;

public class CountryPickerDialog extends BaseFragment {
    private String[] countryNames;
    private PickerItem wheelView;
    /**
     * Index i here must match index i of countryNames and of the wheel, because OK looks the
     * chosen country up by wheel index.
     */
    private ArrayList<Country> countries = new ArrayList<>();

    public static CountryPickerDialog newInstance(Bundle args) {
        CountryPickerDialog fragment = new CountryPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(@Nullable Bundle args) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.xghxoqvbnpbt;
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void initViews() {
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_ok).setOnClickListener(this);

        showCountryWheel(rootView);
    }

    @Override
    public void onPermissionResult(int which, boolean isChecked) {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (getActivity() == null) {
                return;
            }
            getActivity().onBackPressed();
        } else if (id == R.id.tv_ok) {
            if (getActivity() == null) {
                return;
            }

            // Until the fetch succeeds the wheel is unset and the list empty, so OK does nothing
            // and the screen stays open.
            if (wheelView == null || countries.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            Country country = countries.get(wheelView.getCurrentItem());
            data.putExtra("start_act_data", country);
            getActivity().setResult(4099, data);

            getActivity().onBackPressed();
        }
    }

    public final void loadCountries(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();

        // The inner callback parses and stores the data before forwarding, so by the time the
        // caller's success runs, countries and countryNames are both filled.
        HttpClient.get("https://api.videochat.example/tool/country", request, new ApiCallback() {
            @Override
            public void success(@NonNull String response) {
                ArrayList<Country> countries = ResponseParser.getCountries(response);
                // With a null parse result nothing is forwarded on success, so the wheel is never
                // set up; onFinshed below is forwarded apart from this branch.
                if (countries != null) {
                    // Appends to the existing list rather than replacing it.
                    CountryPickerDialog.this.countries.addAll(countries);

                    countryNames = new String[countries.size()];
                    for (int i = 0; i < countries.size(); i++) {
                        Country country = countries.get(i);
                        countryNames[i] = country.getCountry();
                    }

                    if (callback != null) {
                        callback.success(response);
                    }
                }
            }

            @Override
            public void onError(int ret, @NonNull String message) {
                super.onError(ret, message);
                if (callback != null) {
                    callback.onError(ret, message);
                }
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    public final void showCountryWheel(final View view) {
        loadCountries(new ApiCallback() {
            @Override
            public void success(@NonNull String response) {
                // Posting to the view runs the setup on the UI thread after the current pass,
                // since the network callback may arrive on another thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        wheelView = view.findViewById(R.id.wheelview);
                        wheelView.setAdapter(new ArrayWheelDataSource<>(countryNames));
                        // Wraps around, shows five rows and starts on the first country; the
                        // choice is read only when OK is pressed, through getCurrentItem.
                        wheelView.setCyclic(true);
                        wheelView.setVisibleItems(5);
                        wheelView.setCurrentItem(0);
                        wheelView.addPickerListener(wheelListener);
                    }
                });
            }
        });
    }

    /**
     * Both callbacks are empty, so picking or cancelling on the wheel changes nothing until OK is
     * pressed.
     */
    private KexListener wheelListener = new KexListener() {
        @Override
        public void onKexPicked(PickerItem view) {

        }

        @Override
        public void onKexCanceled(PickerItem view) {

        }
    };
}
