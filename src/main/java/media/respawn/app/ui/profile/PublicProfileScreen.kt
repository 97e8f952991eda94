/*
 * Renders another account's public profile with Compose. PublicProfileScreen gets a repository per
 * username from the environment and collects its header load and three paged tab feeds. It also
 * collects the reporter, the block status and the pin-sheet selection, then turns them into
 * nullable callbacks for the stateless PublicProfileContent. PublicProfileContent always draws the
 * top bar, then branches on the header load: a skeleton while loading, ProfileFailed on failure,
 * or ProfileList once loaded. ProfileList builds one LazyColumn: the header, an optional pinned
 * row, a sticky tab row, and the active tab's body produced by tabItems. The repository is started
 * once per instance, only the active tab's feed is started, and load-more requests go to that same
 * tab.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import media.respawn.app.R
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.blocks.BlockIcons
import media.respawn.app.ui.blocks.BlockMenuItem
import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.blocks.offersBlock
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.CommentSkeleton
import media.respawn.app.ui.components.PostRowSkeleton
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.reports.ReportHost
import media.respawn.app.ui.reports.ReportMenuItem
import media.respawn.app.ui.reports.Reporter
import media.respawn.app.ui.reports.offersReport
import media.respawn.app.ui.reports.profileReportSubject
import media.respawn.app.ui.reports.rememberReportFlow
import media.respawn.app.ui.search.CountedTab
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.search.SearchTabRow
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.WithVideoHost
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.profile.ProfileLoad
import media.respawn.shared.profile.ProfileTab

/**
 * Test tags applied to the list, the overflow button and the blocked banner; internal visibility
 * keeps them reachable from elsewhere in the module.
 */
internal const val PROFILE_LIST_TAG = "profile"
internal const val PROFILE_MENU_TAG = "profile-menu"
internal const val PROFILE_BLOCKED_TAG = "profile-blocked"

/**
 * Fixed lazy-list keys, also reused as content types, for the single header item and the sticky
 * tab row.
 */
private const val HEADER_KEY = "header"
private const val TABS_KEY = "tabs"
/** Placeholder rows shown while a tab's first page loads. */
private const val SKELETON_ROWS = 3

/**
 * Another account's public profile: header, pinned posts and a tabbed feed
 * of posts, comments and tests. Report/Block/Unblock appear in the overflow
 * menu when they apply, and the owner can manage pins on their own posts.
 */
@Composable
fun PublicProfileScreen(
  username: String,
  environment: ProfileEnvironment,
  navigation: ProfileNavigation,
  testRows: TestRows,
  subscribe: @Composable (userId: String) -> Unit,
) {
  // Keyed on environment and username, so a different username yields a new repository, and every
  // effect keyed on repository below relaunches with it.
  val repository = remember(environment, username) {
    environment.profiles.get(username)
  }
  // LaunchedEffect cancels and relaunches only when repository changes, so start runs once per
  // repository instance, not on every recomposition.
  LaunchedEffect(repository) { repository.start() }
  // The active tab is held as its ordinal so it saves as a primitive.
  val tabIndex = rememberSaveable { mutableIntStateOf(0) }
  // The saved ordinal maps back through ProfileTab.entries, so the entry order must stay stable; a
  // saved 2 means Tests only while Tests is third.
  val tab = ProfileTab.entries[tabIndex.intValue]
  // All three feeds are collected, though only the active one is started, so a revisited tab shows
  // whatever its feed already holds.
  val profileLoad by repository.header.collectAsState()
  val tabs = ProfileTabs(
    posts = repository.posts.state.collectAsState().value,
    comments = repository.comments.state.collectAsState().value,
    tests = repository.tests.state.collectAsState().value,
  )
  // Start only the active tab — switching tabs starts the next feed.
  LaunchedEffect(repository, tab) {
    // Relaunches whenever tab changes, so a feed's start is called again each time its tab becomes
    // active.
    when (tab) {
      ProfileTab.Posts -> repository.posts.start()
      ProfileTab.Comments -> repository.comments.start()
      ProfileTab.Tests -> repository.tests.start()
    }
  }
  // Saved across configuration/activity recreation like the other UI-owned state.
  val listState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
  val host = rememberArticleHost()
  val reportFlow = rememberReportFlow(environment.reports, navigation.onSignIn)
  val reporter by environment.reports.reporter.collectAsState()
  val snackbarHostState = remember { SnackbarHostState() }
  // Null while the header is Loading or Failed, which keeps the block, report and own-profile
  // checks below off until a profile arrives.
  val loaded = profileLoad as? ProfileLoad.Loaded
  // Live block status of the loaded profile; decides between Block and Unblock.
  val blocks = environment.reports.blocks.blocks
  // The status flow is collected only once a profile id exists; otherwise blockStatus is null and
  // blockedProfile falls back to false.
  val blockStatus = loaded?.profile?.id?.let { id ->
    blocks.status(id).collectAsState().value
  }
  val blockedProfile = blockStatus?.blocked ?: false
  // Present only when the reporter offers blocking for this id. Both Block and Unblock derive from
  // it, so when it exists exactly one of onBlock and onUnblock is non-null, chosen by
  // blockedProfile.
  val blockSubject = loaded?.profile
    ?.takeIf { reporter?.offersBlock(it.id) == true }
    ?.let { profile -> BlockSubject(profile.id, displayName(profile), profile.username) }
  // True only when a signed-in reporter's userId equals the profile id; a null reporter, a
  // reporter of another type or no loaded profile gives false.
  val isOwnProfile = loaded?.profile?.let { profile ->
    (reporter as? Reporter.SignedIn)?.userId == profile.id
  } ?: false
  // Post whose pin sheet is open; null hides the sheet. Plain remember, so unlike the tab and
  // scroll position it is lost on recreation.
  var pinnedPostToManage by remember { mutableStateOf<PostCard?>(null) }
  // Scope of this screen rather than the sheet, so the snackbar launched from onChanged keeps
  // running after the sheet leaves composition.
  val pinActionScope = rememberCoroutineScope()
  // Share sends the name unless it is null or blank, else the username; a name of "  " shares the
  // username. onReport stays null unless the reporter offers reporting for this id.
  PublicProfileContent(
    header = profileLoad,
    onRetry = repository::retry,
    listState = listState,
    tab = tab,
    tabs = tabs,
    onShare = { profile ->
      host.share(profile.name?.takeIf { name -> name.isNotBlank() }
        ?: profile.username, profile.url)
    },
    onReport = loaded?.profile
      ?.takeIf { reporter.offersReport(it.id) }
      ?.let { profile -> { reportFlow.start(profileReportSubject(profile, displayName(profile))) } },
    blocked = blockedProfile,
    onBlock = blockSubject
      ?.takeIf { !blockedProfile }
      ?.let { subject -> { reportFlow.blocking.block(subject) } },
    onUnblock = blockSubject
      ?.takeIf { blockedProfile }
      ?.let { subject -> { reportFlow.blocking.unblock(subject) } },
    snackbars = snackbarHostState,
    onSelectTab = { selected -> tabIndex.intValue = selected.ordinal },
    subscribe = subscribe,
    navigation = navigation,
    testRows = testRows,
    onLoadMore = {
      when (tab) {
        // Dispatched by the tab captured in this composition, matching the feed that ProfileList
        // is currently showing.
        ProfileTab.Posts -> repository.posts.loadMore()
        ProfileTab.Comments -> repository.comments.loadMore()
        ProfileTab.Tests -> repository.tests.loadMore()
      }
    },
    onPostActions = if (isOwnProfile) {
      { post ->
        pinnedPostToManage = post
      }
    } else {
      // Null onPostActions reaches pinned and feed rows on profiles that are not the viewer's own.
      null
    },
  )
  // Report and block flows post their results to the same snackbar host that PublicProfileContent
  // shows.
  ReportHost(reportFlow, snackbarHostState)
  // The isOwnProfile check hides the sheet if ownership turns false while a post is still
  // selected, though the selection itself is not cleared.
  pinnedPostToManage?.takeIf { isOwnProfile }?.let { post ->
    val pinMenu = remember(post.id, pinActionScope) {
      environment.pinMenu(post.id, pinActionScope)
    }
    // Resolved here during composition because stringResource cannot be called inside the
    // coroutine launched by onChanged.
    val pinnedText = stringResource(R.string.profile_pin_pinned)
    val unpinnedText = stringResource(R.string.profile_pin_unpinned)
    ProfilePinSheet(
      title = post.title,
      menu = pinMenu,
      onChanged = { pin ->
        pinnedPostToManage = null
        pinActionScope.launch {
          // The selection is cleared first, closing the sheet, and the snackbar then shows in the
          // screen scope using the pin result and both resolved strings.
          showPinnedSnackbar(snackbarHostState, pin, pinnedText, unpinnedText)
        }
      },
      onDismiss = { pinnedPostToManage = null },
    )
  }
}

/** The stateless content layer; state and callbacks come in from [PublicProfileScreen]. */
@Composable
fun PublicProfileContent(
  header: ProfileLoad,
  subscribe: @Composable (userId: String) -> Unit,
  tabs: ProfileTabs,
  tab: ProfileTab,
  listState: LazyListState,
  navigation: ProfileNavigation,
  testRows: TestRows,
  onSelectTab: (ProfileTab) -> Unit,
  onShare: (UserProfile) -> Unit,
  onReport: (() -> Unit)?,
  blocked: Boolean,
  onBlock: (() -> Unit)?,
  onUnblock: (() -> Unit)?,
  snackbars: SnackbarHostState,
  onRetry: () -> Unit,
  onLoadMore: () -> Unit,
  onPostActions: ((PostCard) -> Unit)? = null,
) {
  // Profile is null until the header loads, so the top bar shows only the back button until then.
  val loaded = header as? ProfileLoad.Loaded
  val profile = loaded?.profile
  // Only show the name once the header row has scrolled out of view.
  val showTopTitle by remember(listState) {
    // derivedStateOf recomposes readers only when the boolean flips, not on every scroll index
    // change; index 0 is the header item, so the title appears from index 1 on.
    derivedStateOf { listState.firstVisibleItemIndex > 0 }
  }
  Box(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
    Column(Modifier.fillMaxSize()) {
      // The top bar always renders; its title, share and menu arrive with the profile.
      val menuActions = ProfileMenuActions(
        onReport = onReport,
        onBlock = onBlock,
        onUnblock = onUnblock,
      )
      // A null title hides the text but keeps its slot. The menu is passed only when a profile
      // exists and at least one action is present.
      ProfileTopBar(
        title = profile?.let { displayName(it) }?.takeIf { showTopTitle },
        onBack = navigation.onBack,
        onShare = profile?.let { loadedProfile -> { onShare(loadedProfile) } },
        menu = menuActions.takeIf { profile != null && it.any },
      )
      // Exhaustive over the three load states; only Loaded builds the list, so listState goes
      // unused while loading or failed.
      when (header) {
        ProfileLoad.Loading -> ProfileHeaderSkeleton()
        is ProfileLoad.Failed -> ProfileFailed(header.failure, onRetry)
        is ProfileLoad.Loaded -> ProfileList(
          profile = header.profile,
          tab = tab,
          tabs = tabs,
          listState = listState,
          navigation = navigation,
          testRows = testRows,
          onSelectTab = onSelectTab,
          subscribe = subscribe,
          onRetry = onRetry,
          onLoadMore = onLoadMore,
          onPostActions = onPostActions,
          blocked = blocked,
        )
      }
    }
    // Overlays the column at the bottom, inset by the bottom safe-drawing edge so snackbars clear
    // the navigation area.
    SnackbarHost(
      hostState = snackbars,
      modifier = Modifier
        .align(Alignment.BottomCenter)
        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
        .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
      snackbar = { data -> Snackbar(data) },
    )
  }
}

@Composable
private fun ProfileList(
  profile: UserProfile,
  blocked: Boolean,
  subscribe: @Composable (userId: String) -> Unit,
  tabs: ProfileTabs,
  tab: ProfileTab,
  listState: LazyListState,
  navigation: ProfileNavigation,
  testRows: TestRows,
  onSelectTab: (ProfileTab) -> Unit,
  onRetry: () -> Unit,
  onLoadMore: () -> Unit,
  onPostActions: ((PostCard) -> Unit)?,
) {
  // Holds the active tab's feed state, whatever the tab; it supplies the revision and the
  // canLoadMore flag for paging.
  val posts = when (tab) {
    ProfileTab.Posts -> tabs.posts
    ProfileTab.Comments -> tabs.comments
    ProfileTab.Tests -> tabs.tests
  }
  // Paging is disabled while the profile is blocked, even if the feed could load more.
  LoadMoreNearEnd(
    listState = listState,
    revision = posts.revision,
    canLoadMore = posts.canLoadMore && !blocked,
    onLoadMore = onLoadMore,
  )
  val scope = rememberCoroutineScope()
  // Blocking also hides pinned posts, which moves the tab row up one index.
  val pinned = if (blocked) emptyList() else profile.pinnedPosts
  // The tab row pins to this index once it reaches the top, and tab switches
  // scroll here when it was scrolled past — the header row, or the "Pinned"
  // row when there is one.
  val tabsIndex = if (pinned.isEmpty()) 1 else 2
  // The whole list (header, pinned row, sticky tabs, feed) shares one video viewport.
  WithVideoHost { viewport ->
    LazyColumn(
      modifier = Modifier.fillMaxSize().then(viewport).testTag(PROFILE_LIST_TAG),
      state = listState,
      contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
    ) {
      item(key = HEADER_KEY, contentType = HEADER_KEY) {
        Column {
          ProfileHeader(profile) { subscribe(profile.id) }
          if (blocked) {
            RespawnBanner(
              text = stringResource(R.string.user_profile_blocked),
              modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(bottom = RespawnSpacing.s4)
                .testTag(PROFILE_BLOCKED_TAG),
              icon = BlockIcons.ban,
              tone = StateTone.Warning,
            )
          }
        }
      }
      if (pinned.isNotEmpty()) {
        // A literal key; at most one pinned item exists because of the isNotEmpty guard.
        item(key = "pinned", contentType = "pinned") {
          PinnedPosts(
            posts = pinned,
            onOpenPost = navigation.onOpenPost,
            onActions = onPostActions,
          )
        }
      }
      // The tab row sticks to the top once scrolled there. Its counts come from profile.stats, not
      // loaded feed sizes, so they show before any feed page arrives.
      stickyHeader(key = TABS_KEY, contentType = TABS_KEY) {
        val tabCounts = ProfileTab.entries.map { option ->
          CountedTab(label = tabLabel(option), count = groupedCount(tabCount(option, profile)))
        }
        SearchTabRow(
          tabs = tabCounts,
          selectedIndex = tab.ordinal,
          onSelect = { index ->
            onSelectTab(ProfileTab.entries[index])
            // Jump back to the tab row when switching while scrolled past it.
            if (listState.firstVisibleItemIndex > tabsIndex) {
              // Scrolling suspends, so it is launched. The strict greater-than skips the jump when
              // the tab row is already the first visible item.
              scope.launch { scrollToTab(listState, tabsIndex) }
            }
          },
        )
      }
      if (blocked) {
        // The key carries the tab, so switching tabs while blocked swaps items rather than reusing
        // one.
        item(key = "blocked:$tab") {
          BlockedTab()
        }
      } else when (tab) {
        // Keys are prefixed per feed because lazy keys must be unique, so a post and a comment
        // that share an id cannot collide.
        ProfileTab.Posts -> tabItems(
          state = tabs.posts,
          tab = tab,
          onRetry = onRetry,
          key = { "post:${it.id}" },
        ) { post ->
          ProfilePostRow(
            post = post,
            onOpen = navigation.onOpenPost,
            onActions = onPostActions,
            modifier = Modifier.padding(
              horizontal = RespawnSpacing.gutter,
              vertical = 6.dp,
            ),
          )
        }
        ProfileTab.Comments -> tabItems(
          state = tabs.comments,
          tab = tab,
          onRetry = onRetry,
          key = { "comment:${it.id}" },
        ) { comment ->
          ProfileCommentRow(comment, onClick = { navigation.onOpenComment(comment) })
        }
        ProfileTab.Tests -> tabItems(
          state = tabs.tests,
          tab = tab,
          onRetry = onRetry,
          key = { "test:${it.id}" },
        ) { test ->
          val row = testRows.row(test.id, test.title, test.stats)
          ProfileTestRow(
            test = test,
            row = row,
            onClick = { navigation.onOpenTest(test) },
          )
        }
      }
    }
  }
}

/** One tab's page flow: first-tab failure is a retryable inline state, an
 *  empty landed page is an empty state, the first load is shimmer rows, and
 *  later pages end in a footer that shows loading or a retryable failure. */
private fun <T> LazyListScope.tabItems(
  state: PagedListState<T>,
  tab: ProfileTab,
  onRetry: () -> Unit,
  key: (T) -> Any,
  row: @Composable (T) -> Unit,
) {
  // Only a First-stage failure is taken here; a failure on a later page falls through to the
  // footer.
  val firstFailure = (state.failure?.takeIf { it.stage == PagedListStage.First })?.failure
  // Order matters: a first-page failure wins even when items are present; then an empty list with
  // endReached is a real empty state; an empty list not yet at the end is shimmer.
  when {
    firstFailure != null -> item(key = "failed:$tab") {
      Box(Modifier.padding(horizontal = RespawnSpacing.gutter)) {
        LoadFailedState(
          title = stringResource(R.string.user_profile_tab_failed),
          failure = firstFailure,
          onRetry = onRetry,
        )
      }
    }
    state.items.isEmpty() && state.endReached -> item(key = "empty:$tab") {
      EmptyTab(tab)
    }
    // A fresh tab is empty until its first page lands — shimmer meanwhile.
    state.items.isEmpty() -> item(key = "loading:$tab") { TabSkeleton(tab) }
    else -> {
      // Content type is the tab, so rows of the same tab share a reuse type.
      items(
        items = state.items,
        key = key,
        contentType = { tab },
      ) { item -> row(item) }
      // The footer follows whenever items exist; it shows loading only for the More stage and
      // passes on any current failure.
      item(key = "footer:$tab") {
        MoreFooter(
          loading = state.loading == PagedListStage.More,
          failure = state.failure?.failure,
          onRetry = onRetry,
        )
      }
    }
  }
}

/**
 * Counts for the tab row come from the profile's stats, one field per tab.
 */
private fun tabCount(tab: ProfileTab, profile: UserProfile): Int = when (tab) {
  ProfileTab.Posts -> profile.stats.posts
  ProfileTab.Comments -> profile.stats.comments
  ProfileTab.Tests -> profile.stats.tests
}

/**
 * Composable only because stringResource must read resources from the composition.
 */
@Composable
private fun tabLabel(tab: ProfileTab): String = stringResource(
  when (tab) {
    ProfileTab.Posts -> R.string.user_profile_tab_posts
    ProfileTab.Comments -> R.string.user_profile_tab_comments
    ProfileTab.Tests -> R.string.user_profile_tab_tests
  },
)

/**
 * Top bar — a back arrow at the leading edge, the name once it is passed in,
 * and an optional share button and overflow menu at the trailing edge.
 */
@Composable
private fun ProfileTopBar(
  title: String?,
  onBack: () -> Unit,
  onShare: (() -> Unit)?,
  menu: ProfileMenuActions?,
) {
  // Insets cover the top and horizontal safe-drawing edges; the minimum height of 56dp holds even
  // with no title.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .background(RespawnTheme.colors.background)
      .windowInsetsPadding(
        WindowInsets.safeDrawing.only(
          WindowInsetsSides.Top + WindowInsetsSides.Horizontal,
        ),
      )
      .heightIn(min = 56.dp)
      .padding(horizontal = RespawnSpacing.s1),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    RespawnIconButton(
      icon = RespawnIcons.arrowLeft,
      contentDescription = stringResource(R.string.action_back),
      onClick = onBack,
    )
    // The title slot keeps its weight even when empty, so the trailing buttons stay put.
    Box(
      modifier = Modifier
        .weight(1f)
        .padding(start = RespawnSpacing.s1),
    ) {
      if (title != null) {
        Text(
          text = title,
          style = MaterialTheme.typography.titleLarge,
          color = RespawnTheme.colors.textPrimary,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
    }
    // The share button appears only when a profile exists, since PublicProfileContent passes null
    // before then.
    onShare?.let { share ->
      RespawnIconButton(
        icon = RespawnIcons.share,
        contentDescription = stringResource(R.string.user_profile_share),
        onClick = share,
      )
    }
    menu?.let { actions -> ProfileMenu(actions) }
  }
}

/** Report/Block/Unblock entries for [ProfileMenu] — any may be null; the menu
 *  renders only the ones present. */
private data class ProfileMenuActions(
  val onReport: (() -> Unit)?,
  val onBlock: (() -> Unit)?,
  val onUnblock: (() -> Unit)?,
) {
  /**
   * True when at least one action is non-null; PublicProfileContent omits the whole menu when this
   * is false.
   */
  val any get() = onReport != null || onBlock != null || onUnblock != null
}

@Composable
private fun ProfileMenu(actions: ProfileMenuActions) {
  // Menu state is local; every entry closes the menu before running its action.
  var expanded by remember { mutableStateOf(false) }
  Box {
    RespawnIconButton(
      icon = RespawnIcons.more,
      contentDescription = stringResource(R.string.user_profile_menu),
      onClick = { expanded = true },
      modifier = Modifier.testTag(PROFILE_MENU_TAG),
    )
    RespawnDropdownMenu(
      expanded = expanded,
      onDismissRequest = { expanded = false },
    ) {
      actions.onReport?.let { onReport ->
        ReportMenuItem {
          expanded = false
          onReport()
        }
      }
      actions.onBlock?.let { onBlock ->
        BlockMenuItem(stringResource(R.string.block_action)) {
          expanded = false
          onBlock()
        }
      }
      // Unblock reuses the ban icon from the block set, shown as a plain menu item.
      actions.onUnblock?.let { onUnblock ->
        RespawnMenuItem(
          text = stringResource(R.string.unblock_action),
          onClick = {
            expanded = false
            onUnblock()
          },
          icon = BlockIcons.ban,
        )
      }
    }
  }
}

/** The tab body while the viewer blocks this account: one muted line. */
@Composable
private fun BlockedTab() {
  // Shown in place of any tab's feed, with the tab row still visible above it.
  EmptyState(
    icon = BlockIcons.ban,
    title = stringResource(R.string.user_profile_blocked_tab),
    modifier = Modifier.padding(
      horizontal = RespawnSpacing.gutter,
      vertical = RespawnSpacing.s4,
    ),
  )
}

/** Tab-appropriate empty icon and copy. */
@Composable
private fun EmptyTab(tab: ProfileTab) {
  val icon = when (tab) {
    ProfileTab.Posts -> RespawnIcons.news
    ProfileTab.Comments -> RespawnIcons.message
    ProfileTab.Tests -> RespawnIcons.quiz
  }
  val title = when (tab) {
    ProfileTab.Posts -> R.string.user_profile_posts_empty
    ProfileTab.Comments -> R.string.user_profile_comments_empty
    ProfileTab.Tests -> R.string.user_profile_tests_empty
  }
  EmptyState(
    icon = icon,
    title = stringResource(title),
    modifier = Modifier.padding(
      horizontal = RespawnSpacing.gutter,
      vertical = RespawnSpacing.s4,
    ),
  )
}

/** A tab's first page is in flight (empty list, not past the end) — shimmer
 *  rows announced as one loading region. */
@Composable
private fun TabSkeleton(tab: ProfileTab) {
  SkeletonContainer(
    contentDescription = stringResource(R.string.user_profile_tab_loading),
    modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
  ) {
    // Three rows: the Comments tab uses comment skeletons, while Posts and Tests both use post-row
    // skeletons.
    repeat(SKELETON_ROWS) {
      if (tab == ProfileTab.Comments) {
        CommentSkeleton()
      } else {
        PostRowSkeleton()
      }
    }
  }
}

/** A header-load failure: `NOT_FOUND` gets a dedicated not-found state,
 *  anything else a [LoadFailedState] with Retry ([onRetry]). */
@Composable
private fun ProfileFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
  Box(
    // Scrollable so a tall failure view on a short window still reaches its Retry button.
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = RespawnSpacing.gutter),
    contentAlignment = Alignment.Center,
  ) {
    // Not-found needs an ApiResult.Error whose code is NOT_FOUND; every other failure goes to
    // LoadFailedState, and only that branch offers Retry.
    val notFound = failure is ApiResult.Error &&
      failure.error.code == ApiErrorCode.NOT_FOUND
    if (notFound) {
      EmptyState(
        icon = RespawnIcons.user,
        title = stringResource(R.string.user_profile_not_found),
        body = stringResource(R.string.user_profile_not_found_body),
      )
    } else {
      LoadFailedState(
        title = stringResource(R.string.user_profile_failed),
        failure = failure,
        onRetry = onRetry,
      )
    }
  }
}
