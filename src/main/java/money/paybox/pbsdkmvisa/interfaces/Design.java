package money.paybox.pbsdkmvisa.interfaces;

/**
 * Design settings for SDK screens. Colors are int ARGB values. Visibility setters take a Boolean
 * object, so null can be passed in.
 */
public interface Design {
    /**
     * Задать цвет панели действий
     *
     * @param color Цвет
     */
    void setActionBarColor(int color);

    /**
     * Задать цвет для индикатора загрузки
     *
     * @param color Цвет
     */
    void setProgressBarColor(int color);

    /**
     * Задать видимость индикатора загрузки
     *
     * @param shown Видимость
     */
    void setProgressBarShown(Boolean shown);

    /**
     * Задать видимость панели действий
     *
     * @param shown Видимость
     */
    void setActionBarShown(Boolean shown);

    /**
     * Задать видимость кнопки возврата на предыдущий экран
     *
     * @param shown Видимость
     */
    void setBackButtonShown(Boolean shown);

    /**
     * Задать заголовок
     *
     * @param title Заголовок
     */
    void setTitle(String title);

    /**
     * Задать цвет строки статуса
     *
     * @param color Цвет в int ARGB формате
     */
    void setStatusBarColor(int color);
}
