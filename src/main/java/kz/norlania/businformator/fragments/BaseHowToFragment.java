/*
 * Inflates one how-to page and fills its picture and text from resource ids in the fragment's
 * arguments, so each page is made by creating this fragment with a Bundle that holds both ids.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kz.norlania.businformator.R;

/**
 * One how-to page: the picture and the text named by its "ImageId" and "TextId" arguments.
 */
public class BaseHowToFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_how_to, container, false);
        // Arguments must be set before the view is created; without them args is null and the next
        // line throws.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.how_to_image)).setImageResource(args.getInt("ImageId"));
        ((TextView) view.findViewById(R.id.how_to_text)).setText(args.getInt("TextId"));
        return view;
    }
}
