/*
 * Parses series.xml once into a list of series in document order. Each serie tag opens a new serie
 * and each feature tag adds to the latest one. Lookups then go by name.
 */
package br.com.zenlato.showroom.data;

import android.content.Context;
import android.content.res.XmlResourceParser;

import br.com.zenlato.showroom.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class SerieList {

    private final List<Serie> series = new ArrayList<Serie>();

    /** Reads res/xml/series.xml; a feature's description is the string named by its id. */
    public SerieList(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.series);
        try {
            // Only start tags matter, so end tags, text and the document start are skipped.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if (parser.getName().equals("serie")) {
                    ArrayList<Integer> sizes = new ArrayList<Integer>();
                    // "sizes" must hold plain comma-separated integers: "32,42" gives [32, 42],
                    // while a space or an empty item makes Integer.valueOf throw.
                    for (String size : parser.getAttributeValue(null, "sizes").split(","))
                        sizes.add(Integer.valueOf(size));
                    series.add(new Serie(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "image"), sizes));
                } else if (parser.getName().equals("feature")) {
                    String id = parser.getAttributeValue(null, "id");
                    // A feature belongs to the serie read last, so features must follow their
                    // serie. A feature before any serie would use index -1 and fail. Its
                    // description is 0 when no string has the id as its name.
                    series.get(series.size() - 1).getFeatures().add(new Feature(id,
                            context.getResources().getIdentifier(id, "string", context.getPackageName())));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            parser.close();
        }
    }

    public List<Serie> getSeries() {
        return series;
    }

    /** Null when no serie has that name. */
    public Serie getSerieByName(String name) {
        for (Serie serie : series)
            if (serie.getName().equals(name))
                return serie;
        return null;
    }

    /** -1 when no serie has that name. */
    public int getSeriePosition(String name) {
        // No entry is null, so indexOf(null) for an unknown name gives -1.
        return series.indexOf(getSerieByName(name));
    }
}
