/*
 * Unlike appcompat, every call goes to a framework PopupMenu, which Robolectric's shadows record.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for appcompat's PopupMenu, which Maven Central does not serve: hands on to the
 * framework's PopupMenu.
 */
public class PopupMenu {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final android.widget.PopupMenu popupMenu;

    public PopupMenu(Context context, View anchor) {
        popupMenu = new android.widget.PopupMenu(context, anchor);
    }

    public MenuInflater getMenuInflater() {
        return popupMenu.getMenuInflater();
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    public void show() {
        popupMenu.show();
    }
}
