/*
 * Stand-in for Play Games' leaderboards (a game's server, not rebuilt): each board's submitted
 * scores are kept in this process. Without a signed-in account nothing is kept and the board's
 * screen can't be had.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every submitted score is appended to one list per board, shared by all clients, with no
 * best-score ranking as on Play Games; the board's intent carries those scores as extras under
 * this stub's own action.
 */
public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_SCORES = "scores";

    private static final Map<String, List<Long>> scores = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        if (account == null) return;
        synchronized (scores) {
            if (!scores.containsKey(leaderboardId)) scores.put(leaderboardId, new ArrayList<Long>());
            scores.get(leaderboardId).add(score);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) return new Task<>(null, new IllegalStateException("Sign-in required"));
        long[] boardScores;
        synchronized (scores) {
            List<Long> kept = scores.containsKey(leaderboardId) ? scores.get(leaderboardId) : new ArrayList<Long>();
            boardScores = new long[kept.size()];
            for (int i = 0; i < boardScores.length; i++) boardScores[i] = kept.get(i);
        }
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(EXTRA_SCORES, boardScores);
        return new Task<>(intent, null);
    }
}
