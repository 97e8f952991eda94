/*
 * Holds the full decoded record for one game, bundling identity, ratings, media, store,
 * requirement and related-game data into one kotlinx.serialization model built from other model
 * types.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default Json settings every key must be present in the
 * input, even for nullable fields, and a missing key makes decoding throw.
 */
@Serializable
data class GameDetail(
    val id: String,
    val slug: String,
    val name: String?,
    val shortName: String?,
    val path: String,
    val url: String,
    val logo: ResolvedMedia?,
    val releaseDate: String?,
    val metacriticScore: Int?,
    val steamRating: Int?,
    val price: GamePrice?,
    val genres: List<GameRef>,
    val platforms: List<GameRef>,
    val title: String,
    val ratings: GameRatings,
    val esrb: String?,
    val playersCount: Int?,
    val popularityRank: Int?,
    val russian: String?,
    val hltb: GameHltb?,
    val screenshots: List<String>,
    val trailer: GameTrailer?,
    val tags: List<GameRef>,
    val developers: List<GameRef>,
    val publishers: List<GameRef>,
    val series: GameRef?,
    val stores: List<GameStore>,
    val links: GameLinks,
    val systemRequirements: GameSystemRequirements?,
    val ai: GameAiAnalysis?,
    val seriesGames: List<GameCard>,
    val similar: List<GameCard>,
    val news: GameNews,
)
