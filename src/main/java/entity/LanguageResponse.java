/*
 * Gson fills data from the reply's "data" array. A reply without that array leaves data null, and
 * all three getters return null.
 */
package entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A server list reply. The list sits under "data"; the three getters are names for it. */
public class LanguageResponse {

    @SerializedName("data")
    private List<Language> data;

    public List<Language> getData() {
        return data;
    }

    public List<Language> getItems() {
        return data;
    }

    public List<Language> getLanguages() {
        return data;
    }
}
