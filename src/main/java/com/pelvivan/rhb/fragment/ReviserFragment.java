/*
 * Review screen that shows the landmarks of one school level in a swipeable pager. newInstance
 * stores the selected level's name in the fragment arguments. onCreateView maps that name to one
 * XML asset, or to all four, parses each with XMLRepereParser and hands the combined list to a
 * RepereAdapter. It also keeps a position counter up to date.
 */
package com.pelvivan.rhb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivan.rhb.R;
import com.pelvivan.rhb.data.Repere;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.RepereAdapter;
import com.pelvivan.rhb.util.SettingsManager;
import com.pelvivan.rhb.util.XMLRepereParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fragment d'affichage des repères graphiques en slider
 */
public class ReviserFragment extends Fragment {

    private ViewPager myViewSlider;
    private ArrayList<Repere> reperes;
    private String niveauName;
    private TextView avancementView;
    private View view;

    /**
     * The level is read from settings when the fragment is created and kept in its arguments, so a
     * later change of setting does not alter this instance.
     */
    public static ReviserFragment newInstance(Context context) {
        final ReviserFragment fragment = new ReviserFragment();
        Bundle args = new Bundle();
        args.putString(context.getString(R.string.NIVEAU_JEU), SettingsManager.getInstance(context).getSelectedLevel().name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reviser, container, false);

        String niveau = (String) getArguments().get(getString(R.string.NIVEAU_JEU));

        reperes = new ArrayList<Repere>();

        // Levels are compared by enum name. tous joins the four files from sixieme to troisieme in
        // that order, and an unmatched name leaves the list empty and the level title null.
        if (RHBLevel.sixieme.name().equals(niveau)) {
            reperes.addAll(getRepereListFromFile("rev_sixieme.xml"));
            niveauName = getString(R.string.rep_sixieme);
        } else if (RHBLevel.cinquieme.name().equals(niveau)) {
            reperes.addAll(getRepereListFromFile("rev_cinquieme.xml"));
            niveauName = getString(R.string.rep_cinquieme);
        } else if (RHBLevel.quatrieme.name().equals(niveau)) {
            reperes.addAll(getRepereListFromFile("rev_quatrieme.xml"));
            niveauName = getString(R.string.rep_quatrieme);
        } else if (RHBLevel.troisieme.name().equals(niveau)) {
            reperes.addAll(getRepereListFromFile("rev_troisieme.xml"));
            niveauName = getString(R.string.rep_troisieme);
        } else if (RHBLevel.tous.name().equals(niveau)) {
            reperes.addAll(getRepereListFromFile("rev_sixieme.xml"));
            reperes.addAll(getRepereListFromFile("rev_cinquieme.xml"));
            reperes.addAll(getRepereListFromFile("rev_quatrieme.xml"));
            reperes.addAll(getRepereListFromFile("rev_troisieme.xml"));
            niveauName = getString(R.string.rep_tous);
        }

        avancementView = (TextView) view.findViewById(R.id.avancement);

        myViewSlider = (ViewPager) view.findViewById(R.id.slider);
        myViewSlider.setAdapter(new RepereAdapter(reperes, getActivity()));
        myViewSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int i) {
                // The counter is one-based: position 0 of 30 items shows 1/30.
                avancementView.setText("Repères " + niveauName + "          " + (i + 1) + "/" + reperes.size());
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            public void onPageScrollStateChanged(int arg0) {}
        });

        // Set once here because the pager does not report selecting its first page.
        avancementView.setText("Repères " + niveauName + "          " + 1 + "/" + reperes.size());
        return view;
    }

    /**
     * Charge les repères depuis un fichier XML donné
     *
     * @param file Le nom du fichier
     */
    private ArrayList<Repere> getRepereListFromFile(String file) {
        // Returns null rather than an empty list when the parser cannot be built or the asset
        // cannot be read or parsed.
        ArrayList<Repere> repereList;
        try {
            String pAssetFilePath = "reperes/" + file;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();
            // Image base path handed to the parser: rev_sixieme.xml gives reperes/rev_sixieme/.
            // replaceAll treats .xml as a regular expression, so its dot matches any character.
            XMLRepereParser xmlParser = new XMLRepereParser("reperes/" + file.replaceAll(".xml", "") + "/");
            xmlReader.setContentHandler(xmlParser);
            InputStream inputStream = getActivity().getAssets().open(pAssetFilePath);
            // The SAX reader pushes every element into xmlParser, which holds the finished list
            // once parse returns.
            xmlReader.parse(new InputSource(new BufferedInputStream(inputStream)));
            repereList = xmlParser.getRepereList();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            repereList = null;
        }
        return repereList;
    }
}
