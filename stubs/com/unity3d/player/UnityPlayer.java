// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: a plain view that takes
// the game's place on screen.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }
}
