/*
 * Lets the user type a voucher code, checks it through NetworkService and shows the response in a
 * dialog. The click handler reads the field, shows the progress wheel and calls buoniIP with a
 * listener built on the fragment's Handler. Each of the four outcomes hides the wheel, then shows
 * either BuoniIPDialogFragment with the response or the generic error dialog. An empty code never
 * reaches the network and brings up the error dialog at once. The page hides search, directions,
 * preferences and the position reload, keeps the drawer indicator and reports its own menu
 * section.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.dialogs.BuoniIPDialogFragment;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseBuoniIP;
import it.cytazo.ipetrolifera.utils.Utils;

public class BuoniIPFragment extends PageFragment
{
    public static BuoniIPFragment newInstance()
    {
        BuoniIPFragment fragment = new BuoniIPFragment();

        return fragment;
    }


    @Override
    public int getMenuIndex()
    {
        return Constants.SECTION_BUONI_IP;
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_buoni_ip, container, false );
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );


        final EditText editText = (EditText) view.findViewById( R.id.editText_buoni_ip );


        // Outside production builds, the field starts filled with a fixed code.
        if( !Constants.VERSION_PROD )
        {
            editText.setText( "7000982000009705109" );
        }


        TextView textView = (TextView) view.findViewById( R.id.textView_buoni_ip_welcome );
        // The welcome string holds HTML markup, which is rendered here into styled text.
        textView.setText( Html.fromHtml( getString( R.string.buoni_ip_welcome_text ) ) );

        view.findViewById( R.id.textView_buoni_ip ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                final String code = editText.getText().toString();

                // Only a non-empty code is sent; blank input goes to the error branch below.
                if( Utils.isNotNullOrEmpty( code ) )
                {
                    mActivityCallback.showProgressWheel();

                    // Every callback below hides the progress wheel shown here, before showing
                    // either the result dialog or the error dialog; a page left (or turned) since
                    // does nothing.
                    NetworkService.getInstance().buoniIP( new NetworkServiceListener( mHandler )
                    {
                        @Override
                        public void buoniIPPerformed( ResponseBuoniIP response )
                        {
                            // Logged before the null check, so the outcome is recorded even when
                            // the page has gone.
                            Utils.hardLong( "buoniIPPerformed " );

                            if( mActivityCallback == null ) return;
                            mActivityCallback.hideProgressWheel();

                            // The response is handed to the dialog as received; this listener does
                            // not inspect it.
                            BuoniIPDialogFragment dialog = BuoniIPDialogFragment.newInstance( response );

                            mActivityCallback.showDialog( dialog );
                        }

                        @Override
                        public void buoniIPFailed( int status )
                        {
                            Utils.hardLong( "buoniIPFailed " + status );

                            if( mActivityCallback == null ) return;
                            mActivityCallback.hideProgressWheel();
                            mActivityCallback.showErrorDialog();
                        }

                        @Override
                        public void buoniIPFailed( Throwable e )
                        {
                            Utils.hardLong( "buoniIPFailed " + e );

                            if( mActivityCallback == null ) return;
                            mActivityCallback.hideProgressWheel();
                            mActivityCallback.showErrorDialog();
                        }

                        @Override
                        public void buoniIPFailedNetworkNotAvailable()
                        {
                            Utils.hardLong( "buoniIPFailedNetworkNotAvailable" );

                            if( mActivityCallback == null ) return;
                            mActivityCallback.hideProgressWheel();
                            mActivityCallback.showErrorDialog();
                        }
                    }, editText.getText().toString() );
                }
                else
                {
                    // No progress wheel was shown on this path, so there is nothing to hide.
                    mActivityCallback.showErrorDialog();
                }
            }
        } );
    }


    @Override
    public boolean isReloadPositionVisible()
    {
        return false;
    }

    @Override
    public boolean isSearchVisible()
    {
        return false;
    }

    @Override
    public boolean isFacebookVisible()
    {
        return false;
    }

    @Override
    public boolean isDirectionsVisible()
    {
        return false;
    }

    @Override
    public boolean isPreferencesVisible()
    {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled()
    {
        return true;
    }

    @Override
    public String getActionBarTitle()
    {
        return getString( R.string.title_buoni_ip );
    }

    @Override
    protected String getPageName()
    {
        return null;
    }

    @Override
    public void onConnectivityAcquired() {}

    @Override
    public void onConnectivityLost() {}

    @Override
    public void onBackStackChanged() {}

    @Override
    public void onReplace() {}

    @Override
    public boolean isHeaderOnActionBarVisible()
    {
        return false;
    }

    @Override
    protected boolean trackPage()
    {
        return false;
    }

    @Override
    protected String getScreenName()
    {
        // A screen name is given here even though trackPage returns false.
        return "Buoni IP";
    }
}
