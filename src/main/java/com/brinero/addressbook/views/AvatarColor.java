/*
 * Picks a random avatar color resource id from a fixed set of color resources, with a default for
 * the one drawn index that no case covers. Each call makes a new Random, and the result depends on
 * no contact data. Repeated calls for the same contact can therefore return different colors, and
 * a caller that wants a lasting color has to store the returned id.
 */
package com.brinero.addressbook.views;

import com.brinero.addressbook.R;

import java.util.Random;

public class AvatarColor {
    /**
     * Returns an R.color resource id, not an ARGB value, so callers resolve it through Android
     * resources before drawing with it.
     */
    public static int getColorForContact () {
        // Random color; values past the last case fall back to the default color
        Random generator = new Random();
        int color = R.color.default_color;
        // nextInt(43) yields 0 to 42 and the cases cover 0 to 41, so a draw of 42 alone keeps the
        // default, with a chance of 1 in 43.
        int number = generator.nextInt(43);
        // Each index maps to one resource with an equal 1-in-43 chance; for example, a draw of 20
        // returns R.color.r_color. A new color needs both a new case and a higher bound in
        // nextInt, or its index can never be drawn.
        switch(number) {
            case 0:
                color = R.color.a_color;
                break;
            case 1:
                color = R.color.b_color;
                break;
            case 2:
                color = R.color.c_color;
                break;
            case 3:
                color = R.color.cc_color;
                break;
            case 4:
                color = R.color.d_color;
                break;
            case 5:
                color = R.color.e_color;
                break;
            case 6:
                color = R.color.f_color;
                break;
            case 7:
                color = R.color.g_color;
                break;
            case 8:
                color = R.color.gg_color;
                break;
            case 9:
                color = R.color.h_color;
                break;
            case 10:
                color = R.color.ii_color;
                break;
            case 11:
                color = R.color.i_color;
                break;
            case 12:
                color = R.color.j_color;
                break;
            case 13:
                color = R.color.k_color;
                break;
            case 14:
                color = R.color.l_color;
                break;
            case 15:
                color = R.color.m_color;
                break;
            case 16:
                color = R.color.n_color;
                break;
            case 17:
                color = R.color.o_color;
                break;
            case 18:
                color = R.color.oo_color;
                break;
            case 19:
                color = R.color.p_color;
                break;
            case 20:
                color = R.color.r_color;
                break;
            case 21:
                color = R.color.s_color;
                break;
            case 22:
                color = R.color.ss_color;
                break;
            case 23:
                color = R.color.t_color;
                break;
            case 24:
                color = R.color.u_color;
                break;
            case 25:
                color = R.color.uu_color;
                break;
            case 26:
                color = R.color.v_color;
                break;
            case 27:
                color = R.color.y_color;
                break;
            case 28:
                color = R.color.z_color;
                break;
            case 29:
                color = R.color.w_color;
                break;
            case 30:
                color = R.color.q_color;
                break;
            case 31:
                color = R.color.x_color;
                break;
            case 32:
                color = R.color.one_color;
                break;
            case 33:
                color = R.color.two_color;
                break;
            case 34:
                color = R.color.three_color;
                break;
            case 35:
                color = R.color.four_color;
                break;
            case 36:
                color = R.color.five_color;
                break;
            case 37:
                color = R.color.six_color;
                break;
            case 38:
                color = R.color.seven_color;
                break;
            case 39:
                color = R.color.eight_color;
                break;
            case 40:
                color = R.color.nine_color;
                break;
            case 41:
                color = R.color.zero_color;
                break;
        }

        // The value is always either the default or one of the assigned resource ids, never a
        // computed number.
        return color;
    }
}
