package ch.evvarix.nfcapp.game.activities

import android.app.Activity
import android.content.Context

/**
 * Stand-in for the app's hidden game, which these files don't hold: the release code screen asks
 * [isGameCode] whether a typed text opens the game. No game code is known here, so every text goes
 * on to the release code check and no game opens.
 */
class GameActivity : Activity() {

    companion object {
        @JvmStatic
        fun isGameCode(input: String, context: Context): Boolean = false
    }
}
