package br.com.calnotia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calnotia.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lista de seções recolhíveis: cada filho do XML ganha um cabeçalho (id = posição da seção)
 * que abre e fecha o seu conteúdo. Títulos em app:section_headers.
 */
public class AccordionView extends LinearLayout {

    private String[] sectionHeaders;

    private View[] children;

    private View[] wrappedChildren;

    private Map<Integer, View> sectionByChildId = new HashMap<Integer, View>();

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccordionView);
        int headersId = a.getResourceId(R.styleable.AccordionView_section_headers, 0);
        a.recycle();

        sectionHeaders = headersId != 0 ? getResources().getStringArray(headersId) : new String[0];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        children = new View[count];
        wrappedChildren = new View[count];
        for (int i = 0; i < count; i++) {
            children[i] = getChildAt(i);
        }
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < count; i++) {
            final int position = i;

            LinearLayout section = new LinearLayout(getContext());
            section.setOrientation(VERTICAL);

            View header = inflater.inflate(R.layout.accordion_header, section, false);
            header.setId(i);
            ((TextView) header.findViewById(R.id.foldText)).setText(i < sectionHeaders.length ? sectionHeaders[i] : "");
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSectionVisibility(position, wrappedChildren[position].getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
            section.addView(header);

            LinearLayout wrapper = new LinearLayout(getContext());
            wrapper.setOrientation(VERTICAL);
            wrapper.addView(children[i]);
            wrapper.setVisibility(GONE);
            section.addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            addView(section, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            wrappedChildren[i] = wrapper;
            sectionByChildId.put(children[i].getId(), section);
        }
    }

    /** Os filhos originais do XML, na ordem. */
    public View[] getChildren() {
        return children;
    }

    /** O conteúdo recolhível de cada seção (contém o filho original). */
    public View[] getWrappedChildren() {
        return wrappedChildren;
    }

    /** id do filho original -> seção inteira (cabeçalho + conteúdo), que é o filho direto getChildAt(i). */
    public Map<Integer, View> getSectionByChildId() {
        return sectionByChildId;
    }

    /** Abre (VISIBLE) ou fecha (GONE) o conteúdo da seção. */
    public void setSectionVisibility(int position, int visibility) {
        children[position].setVisibility(visibility);
        wrappedChildren[position].setVisibility(visibility);
    }
}
