// Stand-in for Minecraft 1.20.1 (intermediary names); not the game itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Unlike the game's pack organizer, which keeps pack profile objects and takes an icon lookup,
 * this stub keeps packs only as profile name strings.
 */
public class class_5369 {
    final List<String> field_25455;
    final List<String> field_25456;
    final Runnable field_25458;
    private final Consumer<class_3283> field_25459;
    private final class_3283 field_25626;

    public class_5369(Runnable updateCallback, class_3283 resourcePackManager, Consumer<class_3283> applier) {
        this.field_25458 = updateCallback;
        this.field_25626 = resourcePackManager;
        this.field_25459 = applier;
        this.field_25455 = new ArrayList<>(resourcePackManager.method_29210());
        Collections.reverse(field_25455);
        this.field_25456 = new ArrayList<>(resourcePackManager.method_29206());
        field_25456.removeAll(field_25455);
    }

    public Stream<class_5371> method_29639() {
        return field_25456.stream().map(class_5374::new);
    }

    public Stream<class_5371> method_29643() {
        return field_25455.stream().map(class_5373::new);
    }

    public void method_29642() {
        List<String> enabled = new ArrayList<>(field_25455);
        Collections.reverse(enabled);
        field_25626.method_14447(enabled);
        field_25459.accept(field_25626);
    }

    public void method_29981() {
        field_25626.method_14445();
        field_25455.retainAll(field_25626.method_29206());
        field_25456.clear();
        field_25456.addAll(field_25626.method_29206());
        field_25456.removeAll(field_25455);
    }

    public interface class_5371 {
        String method_48276();

        class_2561 method_29650();

        boolean method_29654();

        boolean method_29655();

        void method_29656();

        void method_29657();

        void method_29658();

        void method_29659();

        boolean method_29660();

        default boolean method_29661() {
            return !method_29660();
        }

        default boolean method_29662() {
            return method_29660() && !method_29655();
        }

        boolean method_29663();

        boolean method_29664();
    }

    abstract class class_5372 implements class_5371 {
        private final String field_25461;

        public class_5372(String profile) {
            this.field_25461 = profile;
        }

        protected abstract List<String> method_29666();

        protected abstract List<String> method_29667();

        @Override
        public String method_48276() {
            return field_25461;
        }

        @Override
        public class_2561 method_29650() {
            // The game shows the profile's own display name; this stub shows Default for vanilla,
            // otherwise the name after its first slash, or the whole name when it has none.
            return class_2561.method_43470("vanilla".equals(field_25461) ? "Default" : field_25461.substring(field_25461.indexOf('/') + 1));
        }

        /**
         * In the game, pinned and always-enabled come from the profile itself; here both are true
         * only for the name vanilla, which is also the only neighbour that blocks a move.
         */
        @Override
        public boolean method_29654() {
            return "vanilla".equals(field_25461);
        }

        @Override
        public boolean method_29655() {
            return "vanilla".equals(field_25461);
        }

        protected void method_29668() {
            method_29666().remove(field_25461);
            // The game inserts a toggled pack at its profile's own initial position; this stub
            // puts vanilla at the end of the other list and every other pack at its front.
            if (method_29654()) {
                method_29667().add(field_25461);
            } else {
                method_29667().add(0, field_25461);
            }
            field_25458.run();
        }

        protected void method_29665(int offset) {
            List<String> list = method_29666();
            int index = list.indexOf(field_25461);
            list.remove(index);
            list.add(index + offset, field_25461);
            field_25458.run();
        }

        @Override
        public boolean method_29663() {
            List<String> list = method_29666();
            int index = list.indexOf(field_25461);
            return index > 0 && !"vanilla".equals(list.get(index - 1));
        }

        @Override
        public boolean method_29664() {
            List<String> list = method_29666();
            int index = list.indexOf(field_25461);
            return index >= 0 && index < list.size() - 1 && !"vanilla".equals(list.get(index + 1));
        }
    }

    class class_5373 extends class_5372 {
        public class_5373(String profile) {
            super(profile);
        }

        @Override
        protected List<String> method_29666() {
            return field_25455;
        }

        @Override
        protected List<String> method_29667() {
            return field_25456;
        }

        @Override
        public boolean method_29660() {
            return true;
        }

        @Override
        public void method_29656() {
        }

        @Override
        public void method_29657() {
            method_29668();
        }

        @Override
        public void method_29658() {
            method_29665(-1);
        }

        @Override
        public void method_29659() {
            method_29665(1);
        }
    }

    class class_5374 extends class_5372 {
        public class_5374(String profile) {
            super(profile);
        }

        @Override
        protected List<String> method_29666() {
            return field_25456;
        }

        @Override
        protected List<String> method_29667() {
            return field_25455;
        }

        @Override
        public boolean method_29660() {
            return false;
        }

        @Override
        public void method_29656() {
            method_29668();
        }

        @Override
        public void method_29657() {
        }

        @Override
        public void method_29658() {
        }

        @Override
        public void method_29659() {
        }
    }
}
