package com.belvafen.swordigo;

import com.google.example.games.basegameutils.GameHelper;

/** Google Play game services as the game sees them: the helper and whether sign-in succeeded. */
public class GameServices {
    final MainActivity activity;
    final GameHelper gameHelper;
    public boolean loggedIn = false;

    public GameServices(MainActivity activity, GameHelper gameHelper) {
        this.activity = activity;
        this.gameHelper = gameHelper;
    }
}
