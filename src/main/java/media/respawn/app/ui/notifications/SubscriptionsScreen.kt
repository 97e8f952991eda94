/*
 * Shows the user's subscriptions as a paged list in Compose. SubscriptionsScreen builds the paged
 * list from the environment, starts it, collects its state and passes that state, with retry and
 * load-more callbacks, to the stateless SubscriptionsContent. SubscriptionsContent picks one body
 * from the state: a first-page failure, an empty finished list, a loading skeleton, or the rows
 * with a footer. Each row goes through SubscriptionRow, which adds the subscribe action and a type
 * label only for known type ids.
 */
package media.respawn.app.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.SubscriptionTypeId
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.api.typeId
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.subscriptions.SubscriptionTarget

/** Placeholder rows shown while the first page loads. */
private const val SKELETON_ROWS = 6

/** Test tag of the subscriptions list. */
const val SUBSCRIPTIONS_LIST_TAG = "subscriptions"

/**
 * The user's subscriptions. Builds the paged list from [environment], starts it, and renders
 * [SubscriptionsContent]; [onOpen] opens the followed item.
 */
@Composable
fun SubscriptionsScreen(
    environment: NotificationsEnvironment,
    onBack: () -> Unit,
    onOpen: (Subscription) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on environment and scope, so recomposition reuses the same list and its loaded pages.
    // A new list is built only when one of those keys changes.
    val list = remember(environment, scope) { environment.subscriptionList(scope) }
    // Keyed on the list instance, so start runs once per list. A list rebuilt for a new
    // environment is started again.
    LaunchedEffect(list) { list.start() }
    val state by list.state.collectAsState()
    // Hoisted here, above the branches of SubscriptionsContent. The scroll position therefore
    // survives when the body switches away from the rows and back.
    val listState = rememberLazyListState()
    SubscriptionsContent(
        state = state,
        listState = listState,
        onBack = onBack,
        onRetry = list::retry,
        onLoadMore = list::loadMore,
        onOpen = onOpen,
        button = { target ->
            SubscribeAction(target, environment, true, SubscribeButtonStyle.Row, {})
        },
    )
}

/**
 * Stateless subscriptions surface: a Retry body on a first-page failure, an empty state once a
 * completed list is empty, a skeleton while the first page loads, else the rows with a load-more
 * footer. [button] renders each row's subscribe action.
 */
@Composable
fun SubscriptionsContent(
    state: PagedListState<Subscription>,
    listState: LazyListState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onOpen: (Subscription) -> Unit,
    button: @Composable (SubscriptionTarget) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        RespawnTopAppBar(
            title = stringResource(R.string.subscriptions_title),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.action_back),
                onClick = onBack,
            ),
        )
        // Only a failure tagged with the First stage replaces the body. A failure at the More
        // stage leaves firstError null, keeps the loaded rows, and appears in the footer instead.
        val firstError = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure
        // Branch order matters. The error is checked first, so a failed first page with no items
        // shows Retry rather than the skeleton. The empty state needs endReached, so a list that
        // is still loading its first page falls through to the skeleton.
        when {
            firstError != null -> Box(
                Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                contentAlignment = Alignment.Center,
            ) { LoadFailedState(stringResource(R.string.subscriptions_failed), firstError, onRetry) }

            state.items.isEmpty() && state.endReached -> Box(
                Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                contentAlignment = Alignment.Center,
            ) {
                EmptyState(
                    icon = RespawnIcons.users,
                    title = stringResource(R.string.subscriptions_empty_title),
                    body = stringResource(R.string.subscriptions_empty_body),
                )
            }

            state.items.isEmpty() ->
                SkeletonContainer(
                    contentDescription = stringResource(R.string.subscriptions_loading),
                    modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter),
                ) { ListRowSkeleton(rows = SKELETON_ROWS) }

            else -> {
                // Gets the same listState as the LazyColumn below, plus revision and canLoadMore.
                // This is the only place in this composable where onLoadMore is passed on.
                LoadMoreNearEnd(
                    listState = listState,
                    revision = state.revision,
                    canLoadMore = state.canLoadMore,
                    onLoadMore = onLoadMore,
                )
                LazyColumn(
                    modifier = Modifier.fillMaxSize().testTag(SUBSCRIPTIONS_LIST_TAG),
                    state = listState,
                    contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
                ) {
                    // Keys must be unique within the LazyColumn. Joining type and id keeps two
                    // subscriptions with the same id but different types apart, as in "x/7" versus
                    // "y/7".
                    items(
                        state.items,
                        // Composite key: type and id.
                        key = { "${it.type}/${it.id}" },
                    ) { subscription ->
                        SubscriptionRow(subscription, onOpen, button)
                    }
                    // Row keys always contain a slash, so this fixed key can never clash with a
                    // row.
                    item(key = "footer") {
                        // The spinner shows only for the More stage. A First-stage failure never
                        // gets here because the earlier branch takes over, so the footer only sees
                        // later-page failures.
                        MoreFooter(
                            loading = state.loading == PagedListStage.More,
                            failure = state.failure?.failure,
                            onRetry = onRetry,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One subscription row: the title and its type label, with the [button] action in the trailing
 * slot for known types.
 */
@Composable
private fun SubscriptionRow(
    subscription: Subscription,
    onOpen: (Subscription) -> Unit,
    button: @Composable (SubscriptionTarget) -> Unit,
) {
    val typeId = subscription.typeId
    val title = subscription.title
    // The safe cast gives null for ids that are not Known. Such rows get no label and no trailing
    // action, but still open on click.
    val known = typeId as? SubscriptionTypeId.Known
    val typeLabel = known?.let { typeLabel(it) }
    // Remembered on subscription and onOpen, so ListRow gets the same click lambda across
    // recompositions until either key changes.
    val onClick = remember(subscription, onOpen) { { onOpen(subscription) } }
    // The target pairs the known type with the subscription's id, and button renders it in the
    // trailing slot.
    val trailing: (@Composable () -> Unit)? = known?.let {
        { button(SubscriptionTarget(it, subscription.id)) }
    }
    ListRow(title = title, supportingText = typeLabel, onClick = onClick, trailing = trailing)
}

/** `subscription_type_*` label for each known [SubscriptionTypeId]. */
@Composable
private fun typeLabel(known: SubscriptionTypeId.Known): String =
    stringResource(
        when (known) {
            // The when is an expression whose result feeds stringResource, so every Known value
            // needs a branch here for this to compile.
            SubscriptionTypeId.Author -> R.string.subscription_type_author
            SubscriptionTypeId.Game -> R.string.subscription_type_game
            SubscriptionTypeId.Tag -> R.string.subscription_type_tag
            SubscriptionTypeId.Category -> R.string.subscription_type_category
        },
    )
