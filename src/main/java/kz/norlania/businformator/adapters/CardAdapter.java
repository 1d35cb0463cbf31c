/*
 * Spinner adapter over saved Card objects, using the platform's simple spinner layouts. getView
 * and getDropDownView both let ArrayAdapter inflate or recycle the row, then showCard replaces its
 * text with the card's getCardHash(). The closed spinner and the dropdown therefore show the same
 * label, rather than the Card.toString() ArrayAdapter would show by default.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import money.paybox.pbsdkmvisa.models.Card;

/**
 * The card spinner of the payment dialog: one row per saved card, showing its masked number.
 */
public class CardAdapter extends ArrayAdapter<Card> {

    public CardAdapter(Context context, ArrayList<Card> cards) {
        super(context, android.R.layout.simple_spinner_item, cards);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showCard(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showCard(super.getDropDownView(position, convertView, parent), position);
    }

    private View showCard(View view, int position) {
        ((TextView) view).setText(getItem(position).getCardHash());
        return view;
    }
}
