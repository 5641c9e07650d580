// Plain stand-in of the one Graph API call that the app's Facebook sharing reaches: the GET of a post
// by its id (http://graph.facebook.com/<id>, as the Facebook stand-in's AsyncFacebookRunner sends it),
// answered with the post's JSON computed from the id. Not Facebook: tokens are not checked, nothing
// is stored but the ids asked for.
package eqserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Graph {

	/** Id di un post: "<autore>_<numero>", come "standin_post_1" dello stand-in di Facebook. */
	private static final Pattern POST = Pattern.compile("/(\\w+_\\w+)");

	/** Gli id dei post chiesti, in ordine. */
	final List<String> letti = new CopyOnWriteArrayList<>();

	/** Il JSON del post, o null se il percorso non è l'id di un post. */
	String post(String percorso) {
		Matcher m = POST.matcher(percorso);
		if (!m.matches())
			return null;
		String id = m.group(1);
		letti.add(id);
		return "{\"id\":" + EqServer.stringa(id) + ",\"from\":{\"name\":\"EQ Sharing\",\"id\":\"4242\"},\"message\":"
				+ EqServer.stringa("Post " + id + " di EQ Sharing") + ",\"type\":\"link\"}";
	}
}
