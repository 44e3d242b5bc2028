/*
 * Base fragment that keeps the host context while attached and, when the host implements the relay
 * interface, forwards JSON payloads to it; it drops both references on detach.
 */
package fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
  protected OnFragmentRelayListener mListener;
  protected Context mActivityContext = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivityContext = context;
    if (context instanceof OnFragmentRelayListener) {
      mListener = (OnFragmentRelayListener) context;
    }
  }

  @Override
  public void onDetach() {
    mActivityContext = null;
    mListener = null;
    super.onDetach();
  }

  /**
   * Does nothing when the host lacks the listener or the fragment is detached.
   */
  protected void sendToContainer(JSONObject data) {
    if (mListener != null) mListener.onFragmentRelay(data);
  }

  public void messageRelay(JSONObject data) { }

  public interface OnFragmentRelayListener {
    void onFragmentRelay(JSONObject data);
  }

}
