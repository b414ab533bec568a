/*
 * Fragment that inflates the transfer tab layout and fills its bank spinner with a fixed list of
 * bank names through an ArrayAdapter.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class TransferTab extends Fragment {

    SessionManager sessionManager;

    private String[] banks = {"XXXX XXXXX","ABCDE FGHIJLK"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Passing false for attachToRoot leaves adding the returned view to the container to the
        // fragment framework.
        View rootView = inflater.inflate(R.layout.transfer_tab, container, false);

        Spinner mySpinner = rootView.findViewById(R.id.banks);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_spinner_item, banks);
        // The closed spinner uses the simple item layout, while its open list uses the dropdown
        // item layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(adapter);




        return rootView;
    }


}
