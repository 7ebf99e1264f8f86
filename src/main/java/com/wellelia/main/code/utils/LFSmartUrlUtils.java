/*
 * Resolves language-dependent placeholders of the form @name@ in a URL and emits the result
 * through an RxJava Single whose work runs on subscription.
 */
package com.wellelia.main.code.utils;

import io.reactivex.Single;

import java.util.Map;

public class LFSmartUrlUtils {

    public static Single<String> getUrl(String url) {


        return Single.create(s -> {

            String retUrl = null;

            // Maps each placeholder name to language-code values; a "*" entry is the fallback for
            // languages without their own value.
            Map<String, Map<String, String>> placeHolders = AppConfig.instance().getLangDomainPlaceholders();

            if (placeHolders != null) {

                for (Map.Entry<String, Map<String, String>> entry : placeHolders.entrySet()) {

                    String key = "@"+entry.getKey()+"@";

                    // Only the first entry that yields a replacement is applied, and
                    // String.replace swaps every occurrence of that placeholder. For example,
                    // "@site@/news" with language "EN" and site→{en→"host-en"} gives
                    // "host-en/news".
                    if (url.contains(key)) {

                        if (entry.getValue().containsKey(LangUtilities.getLang().toLowerCase())) {

                            retUrl = url.replace(key, entry.getValue().get(LangUtilities.getLang().toLowerCase()));

                        } else {

                            if (entry.getValue().containsKey("*")) {

                                retUrl = url.replace(key, entry.getValue().get("*"));

                            }
                        }
                    }

                    if (retUrl != null)
                        break;
                }

                if (retUrl != null) {
                    s.onSuccess(retUrl);
                    return;

                } else {
                    // With no matching placeholder or language value, the URL is emitted
                    // unchanged.
                    s.onSuccess(url);
                    return;
                }

            } else {
                s.onSuccess(url);
                return;
            }
        });
    }
}
