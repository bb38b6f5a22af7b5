// Part of the stand-in server (see StubServer): the design catalogue as each user sees it (feed
// pages, likes, lists with "Liked Designs", reports), the profile and account calls, and the
// pictures of designs and profiles.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import server.StubServer.Reply;
import server.StubServer.Request;

public final class Catalogue {
    static final String LIKED = "Liked Designs";
    private static final List<String> CATEGORIES = Arrays.asList("", "Old and New School", "Blackwork", "Lettering",
            "Illustration", "Linework", "Mini", "Mandala", "Template", "Extra");

    /** One list of a user's. */
    public static final class DesignList {
        public final int listId;
        public volatile String listName;
        public final Set<Integer> designIds = new LinkedHashSet<>();

        DesignList(int listId, String listName) {
            this.listId = listId;
            this.listName = listName;
        }
    }

    private final StubServer server;
    private final AtomicInteger nextListId = new AtomicInteger(1);
    /** Per user: the designs liked, newest last. */
    private final Map<String, Set<Integer>> likes = new ConcurrentHashMap<>();
    /** Per user: the lists, "Liked Designs" first. */
    private final Map<String, List<DesignList>> lists = new ConcurrentHashMap<>();
    /** Reports: loginId, designId, reason. */
    public final List<String[]> reports = new ArrayList<>();

    Catalogue(StubServer server) {
        this.server = server;
        server.on("GET", "/files/designs/(\\d+)\\.png", this::designPicture);
        server.on("GET", "/files/profiles/(.+)\\.png", request -> Reply.bytes("image/png", Pictures.profile(request.group(1))));
        server.on("GET", "/v2/app/users/my-info", this::myInfo);
        server.on("PUT", "/v2/app/users/update", this::updateProfile);
        server.on("PUT", "/v2/app/users/update/parental-control", this::flipSafeMode);
        server.on("PUT", "/v2/auth/logout/app", this::signOut);
        server.on("POST", "/code/app/images/my/upload", request -> feed(request, (user, design) -> design.owner.equals(user.loginId)));
        server.on("POST", "/code/app/images/tag/([^/]+)", request -> feed(request,
                (user, design) -> containsIgnoringCase(design.tags(), decoded(request.group(1)))));
        server.on("POST", "/code/app/images/artist/([^/]+)", request -> feed(request,
                (user, design) -> artistName(design).toLowerCase().contains(decoded(request.group(1)).toLowerCase())));
        server.on("POST", "/code/app/images/recent", request -> feed(request, (user, design) -> true));
        server.on("POST", "/code/app/images/popular", this::popular);
        server.on("POST", "/code/app/categories/(\\d+)", request -> feed(request, categoryRule(request.group(1))));
        server.on("POST", "/code/app/images/recommend/like", this::recommended);
        server.on("POST", "/code/app/images/recommend/artist", request -> feed(request, categoryRule("10")));
        server.on("POST", "/code/app/images/recommend/md", request -> feed(request,
                (user, design) -> design.pick.equals(request.query.getOrDefault("type", "current"))));
        server.on("POST", "/code/app/images/popular/week", this::popular);
        server.on("POST", "/code/app/collaboration/noun", this::nounIds);
        server.on("POST", "/code/app/collaboration/noun/id/(\\d+)", this::nounDesign);
        server.on("GET", "/v2/app/designs/init", this::likeCandidates);
        server.on("GET|POST", "/code/app/images/ad/([^/]+)", this::shopGallery);
        server.on("POST", "/v2/app/designs/like", this::like);
        server.on("DELETE", "/v2/app/designs/delete", this::delete);
        server.on("POST", "/v2/app/designs/report", this::report);
        server.on("GET", "/v2/app/lists/my-list", this::myLists);
        server.on("POST", "/v2/app/lists/(\\d+)/add/design", this::addToList);
        server.on("POST", "/v2/app/lists/add", this::addList);
        server.on("PUT", "/v2/app/lists/update/(\\d+)", this::renameList);
        server.on("DELETE", "/v2/app/lists/delete", this::deleteList);
        server.on("DELETE", "/v2/app/lists/(\\d+)/delete/design", this::removeFromList);
        server.on("POST", "/code/app/groups/(\\d+)/images", this::listFeed);
    }

    interface Shown {
        boolean test(Accounts.User user, Designs.Design design);
    }

    /** A keyword as the app puts it in the path, raw or percent-encoded. */
    private static String decoded(String raw) {
        try {
            return java.net.URLDecoder.decode(raw.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private static boolean containsIgnoringCase(List<String> tags, String keyword) {
        for (String tag : tags) {
            if (tag.equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    private String artistName(Designs.Design design) {
        Accounts.User owner = server.accounts.user(design.owner);
        return owner == null ? design.owner : owner.username;
    }

    /** Category ids of the search boxes: 1 to 9 the styles, 10 the artists' designs. */
    Shown categoryRule(String id) {
        if (id.equals("10")) {
            return (user, design) -> {
                Accounts.User owner = server.accounts.user(design.owner);
                return owner != null && owner.designer;
            };
        }
        return (user, design) -> design.categoryId.equals(id);
    }

    /** The most liked designs first, the newest first among equals. */
    private Reply popular(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        List<Designs.Design> shown = newestFirst(design -> visible(user, design));
        shown.sort((a, b) -> Integer.compare(totalLikes(b.imageId), totalLikes(a.imageId)));
        return page(request, user, shown);
    }

    /**
     * Designs like the ones the user liked: those sharing a category or a tag with a liked
     * design first (the more shared, the earlier), then the rest, newest first among equals.
     */
    private Reply recommended(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        List<Designs.Design> liked = newestFirst(design -> likesOf(user.loginId).contains(design.imageId));
        List<Designs.Design> shown = newestFirst(design -> visible(user, design));
        Map<Integer, Integer> score = new java.util.HashMap<>();
        for (Designs.Design design : shown) {
            int shared = 0;
            for (Designs.Design like : liked) {
                shared += design.categoryId.equals(like.categoryId) ? 1 : 0;
                for (String tag : design.tags()) {
                    shared += like.tags().contains(tag) ? 1 : 0;
                }
            }
            score.put(design.imageId, shared);
        }
        shown.sort((a, b) -> Integer.compare(score.get(b.imageId), score.get(a.imageId)));
        return page(request, user, shown);
    }

    private static final Shown NOUN = (user, design) -> design.owner.equals("noun@example.com");

    /** The Noun Project collaboration: a page of ids only. */
    private Reply nounIds(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        List<Object> content = new ArrayList<>();
        for (Designs.Design design : pageOf(request, newestFirst(design -> NOUN.test(user, design)))) {
            Map<String, Object> id = new LinkedHashMap<>();
            id.put("imageId", String.valueOf(design.imageId));
            content.add(id);
        }
        return Reply.json("hasContent", String.valueOf(!content.isEmpty()), "isSafeMode", user.isSafeMode, "content", content);
    }

    /** One Noun Project design, as a one-item array. */
    private Reply nounDesign(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Designs.Design design = server.designs.find(request.group(1));
        if (design == null || !NOUN.test(user, design)) {
            return Reply.text(404, "No such design");
        }
        Map<String, Object> item = new LinkedHashMap<>(item(user, design));
        item.keySet().retainAll(Arrays.asList("description", "skonPath", "thumbnailPath", "filename", "username", "profileImagePath", "tags"));
        return new Reply(200, "application/json; charset=utf-8",
                Json.write(java.util.Collections.singletonList(item)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Like_Pick's candidates: the public designs of others, with whether the user likes each. */
    private Reply likeCandidates(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        List<Object> contents = new ArrayList<>();
        synchronized (server.designs) {
            for (Designs.Design design : server.designs.all) {
                if ("2".equals(design.accessibility) && !design.owner.equals(user.loginId) && !design.blind) {
                    Map<String, Object> tile = new LinkedHashMap<>();
                    tile.put("designId", String.valueOf(design.imageId));
                    tile.put("thumbnail", pictureUrl(design.imageId));
                    tile.put("isLike", String.valueOf(likesOf(user.loginId).contains(design.imageId)));
                    contents.add(tile);
                }
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("contents", contents);
        return Reply.json("result", "true", "responseObject", page);
    }

    /**
     * A shop's gallery: the public designs of the shop's user (stubs/server/data/shops.properties),
     * with the total and safe mode always present, even on an empty page.
     */
    private Reply shopGallery(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        String owner;
        try {
            owner = StubServer.load("shops.properties").getProperty(request.group(1));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (owner == null) {
            return Reply.text(404, "No such shop");
        }
        List<Designs.Design> shown = newestFirst(design -> design.owner.equals(owner) && "2".equals(design.accessibility));
        List<Object> content = new ArrayList<>();
        for (Designs.Design design : pageOf(request, shown)) {
            Map<String, Object> item = new LinkedHashMap<>(item(user, design));
            item.keySet().retainAll(Arrays.asList("imageId", "description", "skonPath", "thumbnailPath", "filename", "username",
                    "profileImagePath", "widthMm", "heightMm", "tags"));
            content.add(item);
        }
        return Reply.json("hasContent", String.valueOf(!content.isEmpty()), "total", String.valueOf(shown.size()),
                "isSafeMode", user.isSafeMode, "content", content);
    }

    /** This user's lists, made with "Liked Designs" on first use. */
    public List<DesignList> listsOf(String loginId) {
        return lists.computeIfAbsent(loginId, id -> {
            List<DesignList> made = java.util.Collections.synchronizedList(new ArrayList<>());
            made.add(new DesignList(nextListId.getAndIncrement(), LIKED));
            return made;
        });
    }

    public Set<Integer> likesOf(String loginId) {
        return likes.computeIfAbsent(loginId, id -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    public int totalLikes(int imageId) {
        int total = 0;
        for (Set<Integer> liked : likes.values()) {
            total += liked.contains(imageId) ? 1 : 0;
        }
        return total;
    }

    String pictureUrl(int imageId) {
        return server.baseUrl() + "/files/designs/" + imageId + ".png";
    }

    String profileUrl(Accounts.User user) {
        return server.baseUrl() + "/files/profiles/" + Integer.toHexString(user.loginId.hashCode()) + ".png";
    }

    /**
     * One page of a feed: the designs the rule shows this user (public ones, and the user's own),
     * newest first, `size` a page from page 0; past the end hasContent is "false".
     */
    Reply feed(Request request, Shown rule) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        return page(request, user, newestFirst(design -> rule.test(user, design) && visible(user, design)));
    }

    /** Whether a feed may show the design to this user: public ones, and the user's own. */
    private static boolean visible(Accounts.User user, Designs.Design design) {
        return "2".equals(design.accessibility) || design.owner.equals(user.loginId);
    }

    /** The designs that the rule picks, newest first. */
    private List<Designs.Design> newestFirst(Predicate<Designs.Design> rule) {
        List<Designs.Design> picked = new ArrayList<>();
        synchronized (server.designs) {
            for (Designs.Design design : server.designs.all) {
                if (rule.test(design)) {
                    picked.add(0, design);
                }
            }
        }
        return picked;
    }

    /** The part of a list that the request's size and page (from 0) name; all of it without a size. */
    private static <T> List<T> pageOf(Request request, List<T> all) {
        int size = Integer.parseInt(request.query.getOrDefault("size", String.valueOf(all.size())));
        int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
        int from = Math.min(all.size(), page * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    Reply page(Request request, Accounts.User user, List<Designs.Design> designs) {
        List<Object> content = new ArrayList<>();
        for (Designs.Design design : pageOf(request, designs)) {
            content.add(item(user, design));
        }
        return Reply.json("hasContent", String.valueOf(!content.isEmpty()), "isSafeMode", user.isSafeMode, "content", content);
    }

    /** A feed item, every field non-empty text (the app splits joined fields on commas). */
    Map<String, Object> item(Accounts.User user, Designs.Design design) {
        Accounts.User owner = server.accounts.user(design.owner);
        String fileName = "design_" + design.imageId;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("imageId", String.valueOf(design.imageId));
        item.put("description", design.description == null || design.description.isEmpty() ? " " : design.description);
        item.put("skonPath", server.prints.skonPath(user.loginId, String.valueOf(design.imageId), "design", fileName, design.png));
        item.put("thumbnailPath", pictureUrl(design.imageId));
        item.put("filename", fileName);
        item.put("categoryName", categoryName(design.categoryId));
        item.put("username", owner == null ? design.owner : owner.username);
        item.put("profileImagePath", owner == null ? pictureUrl(design.imageId) : profileUrl(owner));
        item.put("isLike", String.valueOf(likesOf(user.loginId).contains(design.imageId)));
        item.put("isBlind", String.valueOf(design.blind));
        item.put("isDesigner", String.valueOf(owner != null && owner.designer));
        item.put("isAdult", String.valueOf("1".equals(design.ageGroup)));
        item.put("totalLike", String.valueOf(totalLikes(design.imageId)));
        int[] mm = Designs.sizeMm(design.png);
        item.put("widthMm", String.valueOf(mm[0]));
        item.put("heightMm", String.valueOf(mm[1]));
        item.put("tags", design.tags());
        item.put("isCreator", String.valueOf(design.owner.equals(user.loginId)));
        return item;
    }

    static String categoryName(String categoryId) {
        try {
            return CATEGORIES.get(Integer.parseInt(categoryId));
        } catch (RuntimeException e) {
            return "Extra";
        }
    }

    private Reply designPicture(Request request) {
        Designs.Design design = server.designs.find(request.group(1));
        return design == null ? Reply.text(404, "No such design") : Reply.bytes("image/png", design.png);
    }

    private Reply myInfo(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("profileImagePath", profileUrl(user));
        info.put("loginId", user.loginId);
        info.put("username", user.username);
        info.put("description", user.description);
        info.put("gender", user.gender);
        info.put("uploadedCount", String.valueOf(server.designs.postedBy(user.loginId).size()));
        info.put("allowCount", String.valueOf(server.designs.allowance(user)));
        info.put("isSafeMode", user.isSafeMode);
        return Reply.json("result", "true", "responseObject", info);
    }

    private Reply updateProfile(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Map<String, Object> body = request.json();
        String username = Accounts.text(body, "username");
        if (username.isEmpty()) {
            return Reply.json("result", "false", "code", "U400");
        }
        user.username = username;
        user.description = Accounts.text(body, "description");
        user.gender = Accounts.text(body, "gender");
        return Reply.json("result", "true", "code", "U200");
    }

    private Reply flipSafeMode(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        user.isSafeMode = "true".equals(user.isSafeMode) ? "false" : "true";
        return Reply.json("result", "true", "responseObject", user.isSafeMode);
    }

    private Reply signOut(Request request) {
        boolean signedOut = server.accounts.revoke(request.token());
        return signedOut ? Reply.json("result", "true") : Reply.unauthorized();
    }

    private Reply like(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Designs.Design design = server.designs.find(request.field("designId"));
        if (design == null) {
            return Reply.json("result", "false", "message", "D404");
        }
        Set<Integer> liked = likesOf(user.loginId);
        boolean nowLiked = liked.add(design.imageId) || !liked.remove(design.imageId);
        return Reply.json("result", "true", "message", nowLiked ? "D201" : "D200");
    }

    private Reply delete(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Designs.Design design = server.designs.find(request.field("designId"));
        if (design == null || !design.owner.equals(user.loginId)) {
            return Reply.json("result", "false", "message", "D403");
        }
        synchronized (server.designs) {
            server.designs.all.remove(design);
        }
        return Reply.json("result", "true", "message", "D200");
    }

    private Reply report(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        String designId = request.field("designId");
        if (server.designs.find(designId) == null) {
            return Reply.json("result", "false", "message", "D404");
        }
        synchronized (reports) {
            reports.add(new String[]{user.loginId, designId, request.field("reportReason")});
        }
        return Reply.json("result", "true", "message", "R200");
    }

    private Reply myLists(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        List<Object> contents = new ArrayList<>();
        synchronized (listsOf(user.loginId)) {
            for (DesignList list : listsOf(user.loginId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("listId", String.valueOf(list.listId));
                row.put("listName", list.listName);
                contents.add(row);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("contents", contents);
        return Reply.json("result", "true", "responseObject", page);
    }

    /** The user's list with this id, or null. */
    DesignList listOf(Accounts.User user, String listId) {
        synchronized (listsOf(user.loginId)) {
            for (DesignList list : listsOf(user.loginId)) {
                if (String.valueOf(list.listId).equals(listId)) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Makes a list for this user. */
    public DesignList newList(String loginId, String name) {
        DesignList list = new DesignList(nextListId.getAndIncrement(), name);
        listsOf(loginId).add(list);
        return list;
    }

    private Reply addList(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        String name = request.field("listName");
        if (name == null || name.trim().isEmpty()) {
            return Reply.json("result", "false", "message", "L400");
        }
        return Reply.json("result", "true", "message", "L200", "listId", String.valueOf(newList(user.loginId, name).listId));
    }

    private Reply renameList(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        DesignList list = listOf(user, request.group(1));
        String name = request.field("listName");
        if (list == null || LIKED.equals(list.listName) || name == null || name.trim().isEmpty()) {
            return Reply.json("result", "false", "message", "L400");
        }
        list.listName = name;
        return Reply.json("result", "true", "message", "L200");
    }

    private Reply deleteList(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        DesignList list = listOf(user, request.field("listId"));
        if (list == null || LIKED.equals(list.listName)) {
            return Reply.json("result", "false", "message", "L400");
        }
        listsOf(user.loginId).remove(list);
        return Reply.json("result", "true", "message", "L200");
    }

    private Reply removeFromList(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        DesignList list = listOf(user, request.group(1));
        if (list == null) {
            return Reply.json("result", "false", "message", "L404");
        }
        Integer designId = Integer.valueOf(request.field("designId"));
        boolean removed = LIKED.equals(list.listName) ? likesOf(user.loginId).remove(designId) : list.designIds.remove(designId);
        return Reply.json("result", String.valueOf(removed), "message", removed ? "L200" : "L404");
    }

    /** A list's designs, newest added first ("Liked Designs": the liked ones), paged like the feeds. */
    private Reply listFeed(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        DesignList list = listOf(user, request.group(1));
        if (list == null) {
            return Reply.text(404, "No such list");
        }
        List<Integer> ids;
        synchronized (list.designIds) {
            ids = new ArrayList<>(LIKED.equals(list.listName) ? likesOf(user.loginId) : list.designIds);
        }
        List<Designs.Design> shown = new ArrayList<>();
        for (Integer id : ids) {
            Designs.Design design = server.designs.find(String.valueOf(id));
            if (design != null) {
                shown.add(0, design);
            }
        }
        return page(request, user, shown);
    }

    private Reply addToList(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        DesignList list = listOf(user, request.group(1));
        Designs.Design design = server.designs.find(request.field("designId"));
        if (list == null || design == null) {
            return Reply.json("result", "false", "message", "L404");
        }
        if (LIKED.equals(list.listName)) {
            likesOf(user.loginId).add(design.imageId);
            return Reply.json("result", "true", "message", "U200");
        }
        boolean added;
        synchronized (list.designIds) {
            added = list.designIds.add(design.imageId);
        }
        return Reply.json("result", String.valueOf(added), "message", added ? "L200" : "L409");
    }
}
