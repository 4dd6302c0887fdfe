package com.talrora.leaderboard.utils

/**
 * Refer and earn offers; [id] is the offer id sent by the server (rewardOfferList)
 */
enum class Offer(val id: Int) {
    /**
     * Ids must match the offer ids in the server's rewardOfferList.
     */
    fb(1),
    insta(2),
    twitter(3),
    whatsapp(4),
    max_refer(5)
}
