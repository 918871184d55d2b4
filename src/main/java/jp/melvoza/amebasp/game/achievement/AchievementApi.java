/*
 * Declares achievement calls for one game and service code: posting ids, reading a user's ids or
 * all achievements, and unlocking one. Each user-scoped call comes in a melvoza id form and a
 * numeric user id form.
 */
package jp.melvoza.amebasp.game.achievement;

public interface AchievementApi {
    void postAchievements(long[] achievementIds, long gameId, String serviceCode);

    long[] getAchievementIdsForMelvozaId(String loginUserMelvozaId, long gameId, String serviceCode);

    long[] getAchievementIds(Long monipuUserId, long gameId, String serviceCode);

    AchievementDto[] getAchievements(long gameId, String serviceCode);

    Boolean unlockAchievementForMelvozaId(String loginUserMelvozaId, long gameId, long achievementId, String serviceCode);

    Boolean unlockAchievement(Long monipuUserId, long gameId, long achievementId, String serviceCode);
}
