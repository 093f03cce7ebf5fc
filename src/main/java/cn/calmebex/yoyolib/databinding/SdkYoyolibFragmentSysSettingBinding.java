// View binding of res/layout/sdk_yoyolib_fragment_sys_setting.xml, written by hand in the form Android's view binding
// generates (no Gradle here to generate it).
package cn.calmebex.yoyolib.databinding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import cn.calmebex.yoyolib.R;
import com.vallaria.ui.view.spinner.YoyoSpinner;

/**
 * Holds the views of the sdk_yoyolib_fragment_sys_setting layout. Each view is looked up once by
 * id in bind() and then read from public final fields instead of through repeated findViewById
 * calls. The constructor is private, so bind() is the only way to get an instance, and any
 * instance it returns has every field set to a found view.
 */
public final class SdkYoyolibFragmentSysSettingBinding {
  /**
   * The view passed to bind(), kept as a ScrollView. It is private and reached through getRoot().
   * Because bind() casts it, a layout whose root is not a ScrollView fails with
   * ClassCastException, even after all the lookups succeed.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCloudActivate;

  @NonNull
  public final LinearLayout cl;

  @NonNull
  public final LinearLayout clShopinfo;

  @NonNull
  public final ImageView cloudActivateIv;

  @NonNull
  public final LinearLayout cloudActivateLl;

  @NonNull
  public final TextView cloudActivateTipsTv;

  @NonNull
  public final TextView cloudActivateTv;

  @NonNull
  public final TextView cloudKeyCodeTv;

  /**
   * The four EditText fields only expose the views; reading, checking or storing their text is
   * done by whatever code holds this binding.
   */
  @NonNull
  public final EditText etDevicesIp;

  @NonNull
  public final EditText etShopContact;

  @NonNull
  public final EditText etShopName;

  @NonNull
  public final EditText etShopPhone;

  @NonNull
  public final FrameLayout infoSave;

  /**
   * maxOutPutSp and speedSp share the view type YoyoSpinner, so swapping their ids or their
   * constructor arguments would still compile and quietly bind each field to the other spinner.
   */
  @NonNull
  public final YoyoSpinner maxOutPutSp;

  @NonNull
  public final YoyoSpinner speedSp;

  @NonNull
  public final Switch studySwitch;

  @NonNull
  public final TextView tvMapFile;

  @NonNull
  public final TextView tvSoVersion;

  @NonNull
  public final TextView tvSync;

  @NonNull
  public final LinearLayout viewDataSync;

  @NonNull
  public final LinearLayout viewIdentificationSpeed;

  @NonNull
  public final LinearLayout viewRealTimeLearning;

  @NonNull
  public final LinearLayout viewTvMapFile;

  /**
   * Only stores its arguments and does no checks of its own, because bind() has already rejected
   * any missing view. Many parameters share a type (seven LinearLayouts, six TextViews, four
   * EditTexts), so the order here must match the call in bind() exactly. A swap between two
   * parameters of the same type compiles and binds a field to the wrong view.
   */
  private SdkYoyolibFragmentSysSettingBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCloudActivate,
      @NonNull LinearLayout cl,
      @NonNull LinearLayout clShopinfo,
      @NonNull ImageView cloudActivateIv,
      @NonNull LinearLayout cloudActivateLl,
      @NonNull TextView cloudActivateTipsTv,
      @NonNull TextView cloudActivateTv,
      @NonNull TextView cloudKeyCodeTv,
      @NonNull EditText etDevicesIp,
      @NonNull EditText etShopContact,
      @NonNull EditText etShopName,
      @NonNull EditText etShopPhone,
      @NonNull FrameLayout infoSave,
      @NonNull YoyoSpinner maxOutPutSp,
      @NonNull YoyoSpinner speedSp,
      @NonNull Switch studySwitch,
      @NonNull TextView tvMapFile,
      @NonNull TextView tvSoVersion,
      @NonNull TextView tvSync,
      @NonNull LinearLayout viewDataSync,
      @NonNull LinearLayout viewIdentificationSpeed,
      @NonNull LinearLayout viewRealTimeLearning,
      @NonNull LinearLayout viewTvMapFile) {
    this.rootView = rootView;
    this.btnCloudActivate = btnCloudActivate;
    this.cl = cl;
    this.clShopinfo = clShopinfo;
    this.cloudActivateIv = cloudActivateIv;
    this.cloudActivateLl = cloudActivateLl;
    this.cloudActivateTipsTv = cloudActivateTipsTv;
    this.cloudActivateTv = cloudActivateTv;
    this.cloudKeyCodeTv = cloudKeyCodeTv;
    this.etDevicesIp = etDevicesIp;
    this.etShopContact = etShopContact;
    this.etShopName = etShopName;
    this.etShopPhone = etShopPhone;
    this.infoSave = infoSave;
    this.maxOutPutSp = maxOutPutSp;
    this.speedSp = speedSp;
    this.studySwitch = studySwitch;
    this.tvMapFile = tvMapFile;
    this.tvSoVersion = tvSoVersion;
    this.tvSync = tvSync;
    this.viewDataSync = viewDataSync;
    this.viewIdentificationSpeed = viewIdentificationSpeed;
    this.viewRealTimeLearning = viewRealTimeLearning;
    this.viewTvMapFile = viewTvMapFile;
  }

  /**
   * Returns the same object that was passed to bind(), already typed as ScrollView, so callers
   * need no cast.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Looks up the 23 child views by id, in field order, and builds the binding only when every one
   * is found. rootView must be the inflated layout's root: findViewById searches it and its
   * descendants, and the final cast needs it to be a ScrollView.
   */
  @NonNull
  public static SdkYoyolibFragmentSysSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each null result breaks out of this labeled block while id still holds the id that failed,
    // so the code after the block reports the first missing view; only a complete set reaches the
    // return. For example, if R.id.cl is absent, id stays R.id.cl, the later lookups are skipped,
    // and the message names that resource.
    missingId: {
      id = R.id.btnCloudActivate;
      // findViewById is generic, so this assignment casts the found view to Button. A view with
      // this id but of another class throws ClassCastException here rather than returning null,
      // and the same holds for every lookup below.
      Button btnCloudActivate = rootView.findViewById(id);
      if (btnCloudActivate == null) {
        break missingId;
      }

      id = R.id.cl;
      LinearLayout cl = rootView.findViewById(id);
      if (cl == null) {
        break missingId;
      }

      id = R.id.clShopinfo;
      LinearLayout clShopinfo = rootView.findViewById(id);
      if (clShopinfo == null) {
        break missingId;
      }

      id = R.id.cloudActivateIv;
      ImageView cloudActivateIv = rootView.findViewById(id);
      if (cloudActivateIv == null) {
        break missingId;
      }

      id = R.id.cloudActivateLl;
      LinearLayout cloudActivateLl = rootView.findViewById(id);
      if (cloudActivateLl == null) {
        break missingId;
      }

      id = R.id.cloudActivateTipsTv;
      TextView cloudActivateTipsTv = rootView.findViewById(id);
      if (cloudActivateTipsTv == null) {
        break missingId;
      }

      id = R.id.cloudActivateTv;
      TextView cloudActivateTv = rootView.findViewById(id);
      if (cloudActivateTv == null) {
        break missingId;
      }

      id = R.id.cloudKeyCodeTv;
      TextView cloudKeyCodeTv = rootView.findViewById(id);
      if (cloudKeyCodeTv == null) {
        break missingId;
      }

      id = R.id.etDevicesIp;
      EditText etDevicesIp = rootView.findViewById(id);
      if (etDevicesIp == null) {
        break missingId;
      }

      id = R.id.etShopContact;
      EditText etShopContact = rootView.findViewById(id);
      if (etShopContact == null) {
        break missingId;
      }

      id = R.id.etShopName;
      EditText etShopName = rootView.findViewById(id);
      if (etShopName == null) {
        break missingId;
      }

      id = R.id.etShopPhone;
      EditText etShopPhone = rootView.findViewById(id);
      if (etShopPhone == null) {
        break missingId;
      }

      id = R.id.infoSave;
      FrameLayout infoSave = rootView.findViewById(id);
      if (infoSave == null) {
        break missingId;
      }

      id = R.id.maxOutPutSp;
      YoyoSpinner maxOutPutSp = rootView.findViewById(id);
      if (maxOutPutSp == null) {
        break missingId;
      }

      id = R.id.speedSp;
      YoyoSpinner speedSp = rootView.findViewById(id);
      if (speedSp == null) {
        break missingId;
      }

      id = R.id.studySwitch;
      Switch studySwitch = rootView.findViewById(id);
      if (studySwitch == null) {
        break missingId;
      }

      id = R.id.tvMapFile;
      TextView tvMapFile = rootView.findViewById(id);
      if (tvMapFile == null) {
        break missingId;
      }

      id = R.id.tvSoVersion;
      TextView tvSoVersion = rootView.findViewById(id);
      if (tvSoVersion == null) {
        break missingId;
      }

      id = R.id.tvSync;
      TextView tvSync = rootView.findViewById(id);
      if (tvSync == null) {
        break missingId;
      }

      id = R.id.viewDataSync;
      LinearLayout viewDataSync = rootView.findViewById(id);
      if (viewDataSync == null) {
        break missingId;
      }

      id = R.id.viewIdentificationSpeed;
      LinearLayout viewIdentificationSpeed = rootView.findViewById(id);
      if (viewIdentificationSpeed == null) {
        break missingId;
      }

      id = R.id.viewRealTimeLearning;
      LinearLayout viewRealTimeLearning = rootView.findViewById(id);
      if (viewRealTimeLearning == null) {
        break missingId;
      }

      id = R.id.viewTvMapFile;
      LinearLayout viewTvMapFile = rootView.findViewById(id);
      if (viewTvMapFile == null) {
        break missingId;
      }

      return new SdkYoyolibFragmentSysSettingBinding((ScrollView) rootView, btnCloudActivate, cl, clShopinfo, cloudActivateIv, cloudActivateLl, cloudActivateTipsTv, cloudActivateTv, cloudKeyCodeTv, etDevicesIp, etShopContact, etShopName, etShopPhone, infoSave, maxOutPutSp, speedSp, studySwitch, tvMapFile, tvSoVersion, tvSync, viewDataSync, viewIdentificationSpeed, viewRealTimeLearning, viewTvMapFile);
    }
    // getResourceName turns the numeric id into its resource name in the form package:type/entry,
    // so the message names the id as written in the layout rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported when bind() runs, as a NullPointerException naming the id,
    // instead of as a null field that fails later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
