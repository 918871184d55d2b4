/*
 * Serializable record of the logged-in user's standing on one leaderboard: rank, score, and how
 * many users the board holds, for example rank 3 of userCount 120. All fields are boxed and start
 * null.
 */
package jp.melvoza.amebasp.game.leaderboard;

import java.io.Serializable;

public class LoginUserRankDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long leaderboardId = null;

    private Long rank = null;

    private Long score = null;

    private Long userCount = null;

    /**
     * A Boolean rather than a boolean, so it has three states; null means not set, and unboxing
     * null into a boolean throws NullPointerException.
     */
    private Boolean isScoreExist = null;

    public Long getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(Long leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Long getUserCount() {
        return userCount;
    }

    public void setUserCount(Long userCount) {
        this.userCount = userCount;
    }

    public Boolean getIsScoreExist() {
        return isScoreExist;
    }

    public void setIsScoreExist(Boolean isScoreExist) {
        this.isScoreExist = isScoreExist;
    }
    
}
