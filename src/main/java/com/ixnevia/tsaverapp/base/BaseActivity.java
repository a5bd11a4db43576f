/*
 * Base for screens that provide a layout id and two setup hooks. onCreate sets the layout, colours
 * the navigation bar, runs initViews and then initData, and registers the activity as a listener
 * with the billing manager; onDestroy removes it again. invoke is that listener and does nothing
 * by default.
 */
package com.ixnevia.tsaverapp.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnevia.billing.PurchasesBillingMananger;
import com.ixnevia.tsaverapp.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseActivity extends AppCompatActivity implements Function1<Boolean, Unit> {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();



    protected void applyWindowInsets(View rootView) {
        // Only from API 35, where apps draw edge to edge, is the root view padded by the
        // system-bar insets; older versions keep their padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom
                );
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationBColor));

        // initViews runs before initData, so data loading can rely on views already set up.
        initViews();
        initData();

        // Added here and removed in onDestroy, so the manager's listener list holds no destroyed
        // activity.
        PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().getProStatusListeners().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().getProStatusListeners().remove(this);
    }

    @Override
    public Unit invoke(Boolean pro) {
        // Default listener does nothing; subclasses override it to react when the billing manager
        // notifies its listeners.
        return null;
    }
}
