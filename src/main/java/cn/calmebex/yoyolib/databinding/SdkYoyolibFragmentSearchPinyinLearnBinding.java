// View binding of res/layout/sdk_yoyolib_fragment_search_pinyin_learn.xml, written by hand in the form Android's view binding
// generates (no Gradle here to generate it).
package cn.calmebex.yoyolib.databinding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import cn.calmebex.yoyolib.R;

/**
 * Holds one final, non-null field for each required view of a layout, each filled once by bind()
 * from a root view. The class keeps no other state; callers attach handlers to the public views
 * and use getRoot() as the content.
 */
public final class SdkYoyolibFragmentSearchPinyinLearnBinding {
  /**
   * Private and exposed only through getRoot(); it is the same object given to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each Button field maps to the view whose id has the same name, so bt0 maps to R.id.bt0 and
   * btDel to R.id.btDel. Renaming an id in the layout means renaming the field and its lookup in
   * bind together.
   */
  @NonNull
  public final Button bt0;

  @NonNull
  public final Button bt1;

  @NonNull
  public final Button bt2;

  @NonNull
  public final Button bt3;

  @NonNull
  public final Button bt4;

  @NonNull
  public final Button bt5;

  @NonNull
  public final Button bt6;

  @NonNull
  public final Button bt7;

  @NonNull
  public final Button bt8;

  @NonNull
  public final Button bt9;

  /**
   * btDel sits between bt9 and bta in field, parameter and lookup order. The three orders must
   * agree because the constructor takes the root plus 38 views by position.
   */
  @NonNull
  public final Button btDel;

  @NonNull
  public final Button bta;

  @NonNull
  public final Button btb;

  @NonNull
  public final Button btc;

  @NonNull
  public final Button btd;

  @NonNull
  public final Button bte;

  @NonNull
  public final Button btf;

  @NonNull
  public final Button btg;

  @NonNull
  public final Button bth;

  @NonNull
  public final Button bti;

  @NonNull
  public final Button btj;

  @NonNull
  public final Button btk;

  @NonNull
  public final Button btl;

  @NonNull
  public final Button btm;

  @NonNull
  public final Button btn;

  @NonNull
  public final Button bto;

  @NonNull
  public final Button btp;

  @NonNull
  public final Button btq;

  @NonNull
  public final Button btr;

  @NonNull
  public final Button bts;

  @NonNull
  public final Button btt;

  @NonNull
  public final Button btu;

  @NonNull
  public final Button btv;

  @NonNull
  public final Button btw;

  @NonNull
  public final Button btx;

  @NonNull
  public final Button bty;

  @NonNull
  public final Button btz;

  /**
   * The only required child that is not a Button; it is looked up last.
   */
  @NonNull
  public final LinearLayout llNum;

  /**
   * Private so that an instance exists only after bind has found every view; the arguments are
   * stored as given.
   */
  private SdkYoyolibFragmentSearchPinyinLearnBinding(@NonNull LinearLayout rootView,
      @NonNull Button bt0,
      @NonNull Button bt1,
      @NonNull Button bt2,
      @NonNull Button bt3,
      @NonNull Button bt4,
      @NonNull Button bt5,
      @NonNull Button bt6,
      @NonNull Button bt7,
      @NonNull Button bt8,
      @NonNull Button bt9,
      @NonNull Button btDel,
      @NonNull Button bta,
      @NonNull Button btb,
      @NonNull Button btc,
      @NonNull Button btd,
      @NonNull Button bte,
      @NonNull Button btf,
      @NonNull Button btg,
      @NonNull Button bth,
      @NonNull Button bti,
      @NonNull Button btj,
      @NonNull Button btk,
      @NonNull Button btl,
      @NonNull Button btm,
      @NonNull Button btn,
      @NonNull Button bto,
      @NonNull Button btp,
      @NonNull Button btq,
      @NonNull Button btr,
      @NonNull Button bts,
      @NonNull Button btt,
      @NonNull Button btu,
      @NonNull Button btv,
      @NonNull Button btw,
      @NonNull Button btx,
      @NonNull Button bty,
      @NonNull Button btz,
      @NonNull LinearLayout llNum) {
    this.rootView = rootView;
    this.bt0 = bt0;
    this.bt1 = bt1;
    this.bt2 = bt2;
    this.bt3 = bt3;
    this.bt4 = bt4;
    this.bt5 = bt5;
    this.bt6 = bt6;
    this.bt7 = bt7;
    this.bt8 = bt8;
    this.bt9 = bt9;
    this.btDel = btDel;
    this.bta = bta;
    this.btb = btb;
    this.btc = btc;
    this.btd = btd;
    this.bte = bte;
    this.btf = btf;
    this.btg = btg;
    this.bth = bth;
    this.bti = bti;
    this.btj = btj;
    this.btk = btk;
    this.btl = btl;
    this.btm = btm;
    this.btn = btn;
    this.bto = bto;
    this.btp = btp;
    this.btq = btq;
    this.btr = btr;
    this.bts = bts;
    this.btt = btt;
    this.btu = btu;
    this.btv = btv;
    this.btw = btw;
    this.btx = btx;
    this.bty = bty;
    this.btz = btz;
    this.llNum = llNum;
  }

  /**
   * Returns the root passed to bind, typed as the LinearLayout root.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Finds each required view by id in a fixed order and returns a filled binding, or throws on the
   * first id with no view. Nothing is cached, so each call searches the view tree again.
   */
  @NonNull
  public static SdkYoyolibFragmentSearchPinyinLearnBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the id being looked up. When a lookup fails and the labeled block is left
    // early, the code after it knows which id was missing.
    missingId: {
      id = R.id.bt0;
      Button bt0 = rootView.findViewById(id);
      // A null result means the tree under rootView has no view with this id; the later ids are
      // then not searched.
      if (bt0 == null) {
        break missingId;
      }

      id = R.id.bt1;
      Button bt1 = rootView.findViewById(id);
      if (bt1 == null) {
        break missingId;
      }

      id = R.id.bt2;
      Button bt2 = rootView.findViewById(id);
      if (bt2 == null) {
        break missingId;
      }

      id = R.id.bt3;
      Button bt3 = rootView.findViewById(id);
      if (bt3 == null) {
        break missingId;
      }

      id = R.id.bt4;
      Button bt4 = rootView.findViewById(id);
      if (bt4 == null) {
        break missingId;
      }

      id = R.id.bt5;
      Button bt5 = rootView.findViewById(id);
      if (bt5 == null) {
        break missingId;
      }

      id = R.id.bt6;
      Button bt6 = rootView.findViewById(id);
      if (bt6 == null) {
        break missingId;
      }

      id = R.id.bt7;
      Button bt7 = rootView.findViewById(id);
      if (bt7 == null) {
        break missingId;
      }

      id = R.id.bt8;
      Button bt8 = rootView.findViewById(id);
      if (bt8 == null) {
        break missingId;
      }

      id = R.id.bt9;
      Button bt9 = rootView.findViewById(id);
      if (bt9 == null) {
        break missingId;
      }

      id = R.id.btDel;
      Button btDel = rootView.findViewById(id);
      if (btDel == null) {
        break missingId;
      }

      id = R.id.bta;
      Button bta = rootView.findViewById(id);
      if (bta == null) {
        break missingId;
      }

      id = R.id.btb;
      Button btb = rootView.findViewById(id);
      if (btb == null) {
        break missingId;
      }

      id = R.id.btc;
      Button btc = rootView.findViewById(id);
      if (btc == null) {
        break missingId;
      }

      id = R.id.btd;
      Button btd = rootView.findViewById(id);
      if (btd == null) {
        break missingId;
      }

      id = R.id.bte;
      Button bte = rootView.findViewById(id);
      if (bte == null) {
        break missingId;
      }

      id = R.id.btf;
      Button btf = rootView.findViewById(id);
      if (btf == null) {
        break missingId;
      }

      id = R.id.btg;
      Button btg = rootView.findViewById(id);
      if (btg == null) {
        break missingId;
      }

      id = R.id.bth;
      Button bth = rootView.findViewById(id);
      if (bth == null) {
        break missingId;
      }

      id = R.id.bti;
      Button bti = rootView.findViewById(id);
      if (bti == null) {
        break missingId;
      }

      id = R.id.btj;
      Button btj = rootView.findViewById(id);
      if (btj == null) {
        break missingId;
      }

      id = R.id.btk;
      Button btk = rootView.findViewById(id);
      if (btk == null) {
        break missingId;
      }

      id = R.id.btl;
      Button btl = rootView.findViewById(id);
      if (btl == null) {
        break missingId;
      }

      id = R.id.btm;
      Button btm = rootView.findViewById(id);
      if (btm == null) {
        break missingId;
      }

      id = R.id.btn;
      Button btn = rootView.findViewById(id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.bto;
      Button bto = rootView.findViewById(id);
      if (bto == null) {
        break missingId;
      }

      id = R.id.btp;
      Button btp = rootView.findViewById(id);
      if (btp == null) {
        break missingId;
      }

      id = R.id.btq;
      Button btq = rootView.findViewById(id);
      if (btq == null) {
        break missingId;
      }

      id = R.id.btr;
      Button btr = rootView.findViewById(id);
      if (btr == null) {
        break missingId;
      }

      id = R.id.bts;
      Button bts = rootView.findViewById(id);
      if (bts == null) {
        break missingId;
      }

      id = R.id.btt;
      Button btt = rootView.findViewById(id);
      if (btt == null) {
        break missingId;
      }

      id = R.id.btu;
      Button btu = rootView.findViewById(id);
      if (btu == null) {
        break missingId;
      }

      id = R.id.btv;
      Button btv = rootView.findViewById(id);
      if (btv == null) {
        break missingId;
      }

      id = R.id.btw;
      Button btw = rootView.findViewById(id);
      if (btw == null) {
        break missingId;
      }

      id = R.id.btx;
      Button btx = rootView.findViewById(id);
      if (btx == null) {
        break missingId;
      }

      id = R.id.bty;
      Button bty = rootView.findViewById(id);
      if (bty == null) {
        break missingId;
      }

      id = R.id.btz;
      Button btz = rootView.findViewById(id);
      if (btz == null) {
        break missingId;
      }

      // The result of findViewById is cast to the declared type at this assignment. A view with
      // this id of another type throws ClassCastException instead of reaching the missing-view
      // error; the Button lookups behave the same way.
      id = R.id.llNum;
      LinearLayout llNum = rootView.findViewById(id);
      if (llNum == null) {
        break missingId;
      }

      // Reached only when all 38 lookups succeed. rootView is cast to LinearLayout, so a root of
      // another type throws ClassCastException here.
      return new SdkYoyolibFragmentSearchPinyinLearnBinding((LinearLayout) rootView, bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, btDel, bta, btb, btc, btd, bte, btf, btg, bth, bti, btj, btk, btl, btm, btn, bto, btp, btq, btr, bts, btt, btu, btv, btw, btx, bty, btz, llNum);
    }
    // Resolves the missing id to its full resource name of the form package:type/entry.
    // getResourceName throws Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends in the id's entry name, for example id/btDel, which points straight to the
    // layout element to check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
